package app.ecm.db;

import app.ecm.data.BrowseList;

import java.util.List;

// Holds a list of browse entries.
public class DataList{
	private List<BrowseList> mList;
 
	// Constructor
	public DataList(List<BrowseList> _mList) {
		mList = _mList;
	}
 
	public List<BrowseList> getBrowseList() {
		return mList;
	}
}
