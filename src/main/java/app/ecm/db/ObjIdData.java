/*
 * Immutable pair of an object id and a title, set once in the constructor and read through
 * getters.
 */
package app.ecm.db;

public class ObjIdData {
    private String objId = "";
    private String title = "";
    
    public ObjIdData(String _objId, String _title) {
        objId = _objId;
        title = _title;
    }
    
    public String getObjId() {
        return objId;
    }
    
    public String getTitle() {
        return title;
    }
}
