/*
 * Row model for a file or folder list. The constructors take every display value at once;
 * afterwards only the checkbox and tooltip flags can change, through their setters.
 */
package app.ecm.data;

import android.graphics.drawable.Drawable;

public class FolderFileList {
	 private Drawable image;
	 private String name;
	 private String modified;
	 private String datetime;
	 private String urlfile;
	 private boolean fileorfolder;
	 private boolean checkbox;
	 private boolean tooltip;
	 private boolean showtime;
	 
	 /**
	  * Leaves showtime at Java's default of false, so use the nine-argument constructor when
	  * getShowTime must return true.
	  */
	 public FolderFileList(Drawable _image, String _name, String _modified, String _datetime, String _urlfile,
			 				boolean _fileorfolder, boolean _checkbox, boolean _tooltip) {
		 	this.image = _image;
		 	this.name = _name;
		 	this.modified = _modified;
		 	this.datetime = _datetime;
		 	this.urlfile = _urlfile;
		 	this.fileorfolder = _fileorfolder;
		 	this.checkbox = _checkbox;
		 	this.tooltip = _tooltip;
	 }
	 /**
	  * Identical to the eight-argument form except that it also stores _showtime.
	  */
	 public FolderFileList(Drawable _image, String _name, String _modified, String _datetime, String _urlfile,
			 				boolean _fileorfolder, boolean _checkbox, boolean _tooltip, boolean _showtime) {
		 	this.image = _image;
		 	this.name = _name;
		 	this.modified = _modified;
		 	this.datetime = _datetime;
		 	this.urlfile = _urlfile;
		 	this.fileorfolder = _fileorfolder;
		 	this.checkbox = _checkbox;
		 	this.tooltip = _tooltip;
		 	this.showtime = _showtime;
	 }
	 
	 public Drawable getImage()         { return this.image; }
	 public String getName()            { return this.name; }
	 public String getModified()        { return this.modified; }
	 public String getDatetime()     { return this.datetime; }
	 public String getUrlFile()     { return this.urlfile; }
	 public boolean getShowTime()     { return this.showtime; }
	 /**
	  * Returns the _fileorfolder constructor argument unchanged; this class gives no meaning to
	  * true or false.
	  */
	 public boolean isFolderOrFile()    { return this.fileorfolder; }
	 
	 /**
	  * Checkbox and tooltip are the only values that can change after construction.
	  */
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
	 
}
