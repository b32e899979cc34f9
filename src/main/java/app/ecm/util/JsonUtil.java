/*
 * Turns the server's JSON replies into ids, flags and BrowseList records. Login and upload replies
 * yield a single id and parseData a success flag. The list replies go through parseItem, which
 * reads the shared fields, plus the file fields when catName is "File". Browse results pass
 * through BrowseDataDao and come back as read from it, while search results are built in memory
 * with their preview images. Besides returning values, these methods write to GlobalVariable, the
 * shared preferences and the database.
 */
package app.ecm.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import app.ecm.R;
import app.ecm.data.BrowseList;
import app.ecm.db.BrowseDataDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON answers.
 */
public class JsonUtil {

	/**
	 * Returns the root folder id, or "" when the login was refused. The id is recorded for the
	 * root checks and the automatic login.
	 */
	public static String parseLogin(Context context, String jsontext) throws JSONException {
		// optString gives "" for a missing objId, and that is how a refused login shows.
		String objId = new JSONObject(jsontext).optString("objId");
		if (!objId.equals("")) {
			// Only a non-empty id is stored, so a refused login leaves the earlier parent id and
			// saved preference as they were.
			GlobalVariable.setParentId(objId);
			UserDefaultData.setUserDefaultData(context, UserDefaultData.KEY_PARENTID, objId);
		}
		return objId;
	}

	/**
	 * The last element of "list" holds the folder's total count; the others are kept in
	 * BrowseDataDao and read back from it. With all false only folders are returned.
	 */
	public static List<BrowseList> parseBrowseData(Context context, String jsontext, String objId,
			boolean all) throws JSONException {
		JSONArray array = new JSONObject(jsontext).getJSONArray("list");
		// size is both the number of items and the index of the count element; four elements give
		// three items, with the count at index 3.
		int size = array.length() - 1;
		GlobalVariable.setTotalObjects(array.getJSONObject(size).getInt("totalObjects"));
		List<BrowseList> list = new ArrayList<BrowseList>();
		BrowseDataDao dao = new BrowseDataDao(context);
		dao.open();
		for (int i = 0; i < size; i++) {
			BrowseList dto = parseItem(array.getJSONObject(i));
			if (dto.getCatName().equals("File")) {
				// Each file's icon is fetched here, one request per file, before its row is
				// stored.
				HttpUtil.downloadIconImage(context, dto.getObjId(), dto.getSting());
			}
			dao.insert(dto);
			if (all || !dto.getCatName().equals("File")) {
				// The returned record is the stored row as findById reads it, not the parsed dto.
				list.add(dao.findById(dto));
			}
		}
		dao.close();
		return list;
	}

	public static boolean parseData(Context context, String jsontext) throws JSONException {
		// Success means exactly the string "true"; optString also turns a JSON boolean true into
		// "true".
		return new JSONObject(jsontext).optString("success").equals("true");
	}

	public static List<BrowseList> parseSearchData(Context context, String jsontext) throws JSONException {
		List<BrowseList> list = new ArrayList<BrowseList>();
		JSONArray array = new JSONObject(jsontext).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			BrowseList dto = parseItem(array.getJSONObject(i));
			if (dto.getCatName().equals("File")) {
				// The preview URL is the media base, then the path that getUrlIconImage derives
				// from sting, then "/preview.png".
				String url = context.getString(R.string.http_media) + HttpUtil.getUrlIconImage(dto.getSting()) + "/preview.png";
				dto.setImage(new BitmapDrawable(context.getResources(), HttpUtil.getSearchImageURL(context, url, dto)));
				// The raw size from the reply is replaced by the form CalculatorFileSize gives it.
				dto.setSize(GlobalVariable.CalculatorFileSize(dto.getSize()));
			} else {
				dto.setImage(GlobalVariable.GetDrawable(context, "ico_normal_folder"));
			}
			list.add(dto);
		}
		return list;
	}

	public static ArrayList<String> parseShareEmailData(String jsontext) throws JSONException {
		ArrayList<String> emails = new ArrayList<String>();
		JSONArray array = new JSONObject(jsontext).getJSONArray("emails");
		for (int i = 0; i < array.length(); i++) {
			emails.add(array.getString(i));
		}
		return emails;
	}

	/**
	 * Returns the new object's id, or "error" when the upload was refused.
	 */
	public static String parseUploadFile(String jsontext) {
		try {
			JSONObject object = new JSONObject(jsontext);
			if (object.optString("success").equals("true")) {
				// getString throws when a successful reply has no objId, and the catch then
				// returns "error" as well.
				return object.getString("objId");
			}
		} catch (JSONException e) {
			// Text that does not parse also counts as a refused upload.
			e.printStackTrace();
		}
		return "error";
	}

	private static BrowseList parseItem(JSONObject item) throws JSONException {
		BrowseList dto = new BrowseList();
		dto.setObjId(item.getString("objId"));
		dto.setParentId(item.getString("parentId"));
		dto.setFileName(item.getString("name"));
		dto.setCatName(item.getString("catName"));
		dto.setObjVersion(item.getString("objVersion"));
		dto.setCreatedDate(item.getString("createdDate"));
		dto.setModifiedDate(item.getString("lastModifiedDate"));
		dto.setIcon(item.getString("icon"));
		// Only files carry mime, size and sting; for folders those fields stay unset, and a file
		// reply missing any of them makes getString throw.
		if (dto.getCatName().equals("File")) {
			dto.setMime(item.getString("mime"));
			dto.setSize(item.getString("size"));
			dto.setSting(item.getString("sting"));
		}
		return dto;
	}
}
