/*
 * Carries one browse or favorite entry between the database and the screens. The DAOs fill it from
 * a table row, adding a ready-made icon drawable and three UI flags, and read it back when writing
 * rows. Every field is a plain get/set pair with no checks, so null values pass through unchanged.
 */
package app.ecm.data;

import android.graphics.drawable.Drawable;

public class BrowseList {
	private String parentId;
	private String objId;
	private String file_name;
	/**
	 * BrowseDataDao.insert trims this value and treats "File" as type 1. Both DAO readers compare
	 * it with "Folder" to choose the icon path, so it must not be null in either place.
	 */
	private String cat_name;
	/**
	 * Stays null for folder rows built by the DAOs. For other rows BrowseDataDao stores the
	 * GlobalVariable.CalculatorFileSize result, while FavoritesDao stores the raw column text.
	 */
	private String size;
	private String createddate;
	private String modifieddate;
	private String icon;
	private String mime;
	private String sting;
	private String objVersion;
	/**
	 * Both DAO readers set all three flags to false on every row they build.
	 */
	private boolean tooltip;
	private boolean checkbox;
	private boolean showtime;
	private Drawable image;
	
	public void setParentId(String _id){
		 this.parentId = _id;
	 }
	 public String getParentId(){
		  return this.parentId;
	 }
	 
	 public void setObjId(String _id){
		 this.objId = _id;
	 }
	 public String getObjId(){
		  return this.objId;
	 }

	 public void setFileName(String _file_name){
		 this.file_name = _file_name;
	 }
	 public String getFileName(){
		  return this.file_name;
	 }
	 
	 public void setCatName(String _catname){
		 this.cat_name = _catname;
	 }
	 public String getCatName(){
		  return this.cat_name;
	 }
	
	 public String getObjVersion() {
		return objVersion;
	 }
	 public void setObjVersion(String objversion) {
		objVersion = objversion;
	 }
	 
	 public void setSize(String _size){
		 this.size = _size;
	 }
	 public String getSize(){
		  return this.size;
	 }
	 
	 public void setCreatedDate(String _createddate){
		 this.createddate = _createddate;
	 }
	 public String getCreatedDate(){
		  return this.createddate;
	 }
	 public void setModifiedDate(String _modifieddate){
		 this.modifieddate = _modifieddate;
	 }
	 public String getModifiedDate(){
		  return this.modifieddate;
	 }
	 
	 public void setIcon(String _icon){
		 this.icon = _icon;
	 }
	 public String getIcon(){
		  return this.icon;
	 }
	 public void setMime(String _mime){
		 this.mime = _mime;
	 }
	 public String getMime(){
		  return this.mime;
	 }
	 public void setSting(String _sting){
		 this.sting = _sting;
	 }
	 public String getSting(){
		  return this.sting;
	 }
	 public void setImage(Drawable _image){
		 this.image = _image;
	 }
	 public Drawable getImage(){
		  return this.image;
	 }
	 public void setCheckbox(boolean _checkbox){
		 this.checkbox = _checkbox;
	 }
	 public boolean getCheckbox(){
		  return this.checkbox;
	 }
	 public void setTooltip(boolean _tooltip){
		 this.tooltip = _tooltip;
	 }
	 public boolean getTooltip(){
		  return this.tooltip;
	 }
	 public void setShowTime(boolean _showtime){
		 this.showtime = _showtime;
	 }
	 public boolean getShowTime(){
		  return this.showtime;
	 }
}
