/*
 * Hosts the app's five tabs in a TabHost, plus a popup menu (refresh, help, settings, logout) that
 * a menu tab item shows and hides. onCreate registers this activity in GlobalVariable, wires one
 * shared click listener to the menu views, then builds the tabs, whose order fixes the indices
 * used elsewhere. The thumbnail tab's title and icon views are kept in fields so tabChangeImage
 * and tabChangeTitle can relabel that tab later. uploadFile and uploadFiles start
 * ServiceUploadFile only when no service with the configured class name is running; otherwise they
 * show a dialog.
 */
package app.ecm.tab;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.ecm.FavoritesActivity;
import app.ecm.HelpActivity;
import app.ecm.LatestActivity;
import app.ecm.R;
import app.ecm.ShowDialog;
import app.ecm.ThumbnailActivity;
import app.ecm.TreasureBoxActivity;
import app.ecm.service.ServiceUploadFile;
import app.ecm.sync.SyncLogout;
import app.ecm.sync.SyncSetting;
import app.ecm.util.Constants;
import app.ecm.util.GlobalVariable;
import app.ecm.util.HttpUtil;
import app.ecm.util.RestClient;
import app.ecm.util.UserDefaultData;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class TabWidgetActivity extends TabActivity {

    /*******************
     * Attributes
     ******************/
    private TabHost tabHost;

    // for menu option
    private RelativeLayout layoutMenu;

    /**
     * Tapping this item toggles layoutMenu between visible and gone.
     */
    private LinearLayout tabItemMenu;

    private ImageView menuRefresh;

    private ImageView menuHelp;

    private ImageView menuSetting;

    private ImageView menuLogout;

    // thumbnail tab
    private ImageView iconThumbnail;

    /**
     * Set only when addTab builds the thumbnail tab, together with iconThumbnail; tabChangeImage
     * and tabChangeTitle dereference it, so they depend on setTabs having run.
     */
    private TextView titleThumbnail;

    /**
     * A single listener serves all six menu views and picks a branch by comparing the clicked
     * view's identity with each field; every action branch hides the popup first.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        public void onClick(View click) {
            if (menuRefresh == click) {
                layoutMenu.setVisibility(View.GONE);

                // refresh
                switch (GlobalVariable.getCurrentTab()) {
                    // The cases follow the tab order in setTabs; each casts a static mContext,
                    // so that activity must have been created first.
                    case GlobalVariable.TAB_TREASURE_BOX:
                        ((TreasureBoxActivity) TreasureBoxActivity.mContext).refresh();
                        break;
                    case GlobalVariable.TAB_LATEST:
                        ((LatestActivity) LatestActivity.mContext).refresh();
                        break;
                    case GlobalVariable.TAB_FAVORITES:
                        ((FavoritesActivity) FavoritesActivity.mContext).refresh();
                        break;
                    case GlobalVariable.TAB_THUMBNAIL:
                        ((ThumbnailActivity) ThumbnailActivity.mContext).refresh();
                        break;
                    case GlobalVariable.TAB_MENU:
                        ((HelpActivity) HelpActivity.mContext).refresh();
                        break;
                }

            } // end click refresh
            else if (menuHelp == click) {
                layoutMenu.setVisibility(View.GONE);
                // Index 4 is the fifth tab added in setTabs, the menu tab whose child is
                // HelpActivity; reordering the addTab calls changes where this lands.
                tabHost.setCurrentTab(4);

            } // end click help
            else if (menuSetting == click) {
                layoutMenu.setVisibility(View.GONE);
                // The settings sync starts without the connectivity check that logout uses below.
                SyncSetting setting = new SyncSetting(GlobalVariable.getTabContext());
                setting.execute();

            } // end click setting
            else if (menuLogout == click) {
                layoutMenu.setVisibility(View.GONE);
                // With no connection, logout is not attempted and a ShowDialog settingNetwork
                // dialog is shown instead.
                if (HttpUtil.isConnected(GlobalVariable.getTabContext())) {
                    SyncLogout logout = new SyncLogout(GlobalVariable.getTabContext());
                    logout.execute();
                } else {
                    ShowDialog show = new ShowDialog(GlobalVariable.getTabContext());
                    show.settingNetwork();
                }

            } // end click logout

            else if (tabItemMenu == click) {
                if (layoutMenu.getVisibility() == View.GONE) {
                    layoutMenu.setVisibility(View.VISIBLE);
                } else {
                    layoutMenu.setVisibility(View.GONE);
                }
            } // end click menu

            else if (layoutMenu == click) {
                // Tapping the popup's own background dismisses it; taps on the menu icons go to
                // their own listeners instead.
                layoutMenu.setVisibility(View.GONE);
            } // end to hide popup on parent layout
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.main);

        // Published globally because the menu actions and the upload methods take their context
        // from getTabContext.
        GlobalVariable.setTabContext(this);
        GlobalVariable.setTabActivity(this);
        GlobalVariable.setShowAlertNetwork(true);

        // for menu option
        layoutMenu = (RelativeLayout) findViewById(R.id.layout_menu);
        // The popup starts hidden and appears only after tabItemMenu is tapped.
        layoutMenu.setVisibility(View.GONE);

        tabItemMenu = (LinearLayout) findViewById(R.id.tab_item_menu);
        menuRefresh = (ImageView) findViewById(R.id.menu_refresh);
        menuHelp = (ImageView) findViewById(R.id.menu_help);
        menuSetting = (ImageView) findViewById(R.id.menu_setting);
        menuLogout = (ImageView) findViewById(R.id.menu_logout);

        // set on click listener for menu option
        menuRefresh.setOnClickListener(click);
        menuHelp.setOnClickListener(click);
        menuSetting.setOnClickListener(click);
        menuLogout.setOnClickListener(click);
        tabItemMenu.setOnClickListener(click);
        layoutMenu.setOnClickListener(click);

        // Tabs are built last, after the global context is set and the menu is wired.
        setTabs();

    }

    private void setTabs() {

        // set content
        addTab(getString(R.string.app_name), R.drawable.tab_tb, TabTreasureBox.class, false);
        // Call order sets the tab indices 0 to 4, which getChildAt(3) below and setCurrentTab(4)
        // in the listener rely on.
        addTab(getString(R.string.latest), R.drawable.tab_latest, TabLatest.class, false);
        addTab(getString(R.string.favorites), R.drawable.tab_fav, TabFavorites.class, false);
        // Only the thumbnail tab passes true, so its indicator views are kept in fields.
        addTab(getString(R.string.thumbnail), R.drawable.tab_thumb, TabThumbnail.class, true);
        addTab(getString(R.string.menu), R.drawable.tab_menu, TabMenu.class, false);

        // tapping the thumbnail tab again switches back to the main tab
        getTabWidget().getChildAt(3)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tags are rebuilt the same way addTab builds them, as "tab" followed by
                        // the label string.
                        if (getTabHost().getCurrentTabTag()
                                .equals("tab" + getString(R.string.thumbnail))) {
                            getTabHost().setCurrentTabByTag(
                                    "tab" + getString(R.string.app_name));
                        } else {
                            getTabHost()
                                    .setCurrentTabByTag("tab" + getString(R.string.thumbnail));
                        }

                    }

                });
    }

    /**
     * The label also forms the tab tag, so two equal labels would give equal tags.
     */
    private void addTab(String label, int drawableId, Class<?> c, boolean thumb) {

        // The first addTab call fetches the host; later calls reuse the field.
        if (tabHost == null) {
            tabHost = getTabHost();
        }

        Intent intent = new Intent(this, c);

        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);

        // Inflated against the tab widget for layout params but not attached; the spec attaches it
        // through setIndicator.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
                getTabWidget(), false);

        // Thumbnail views are stored so they can be changed later; other tabs use locals and
        // cannot be relabeled after this.
        if (thumb == true) {
            titleThumbnail = (TextView) tabIndicator.findViewById(R.id.title);
            titleThumbnail.setText(label);
            iconThumbnail = (ImageView) tabIndicator.findViewById(R.id.icon);
            iconThumbnail.setImageResource(drawableId);

        } else {
            TextView title = (TextView) tabIndicator.findViewById(R.id.title);
            title.setText(label);
            ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
            icon.setImageResource(drawableId);
        }

        spec.setIndicator(tabIndicator);
        // The tab's content is an intent for the given class, so each tab hosts that activity.
        spec.setContent(intent);

        tabHost.addTab(spec);
    }

    /**
     * true shows the file_list label with the list icon; false restores the thumbnail label and
     * icon.
     */
    public void tabChangeImage(boolean thumb) {

        if (thumb == true) {
            titleThumbnail.setText(getString(R.string.file_list));
            iconThumbnail.setImageResource(R.drawable.tab_thumb_list);
        } else {

            titleThumbnail.setText(getString(R.string.thumbnail));
            iconThumbnail.setImageResource(R.drawable.tab_thumb);
        }

    }

    /**
     * Resets only the label; the icon keeps whatever tabChangeImage last set.
     */
    public void tabChangeTitle() {

        titleThumbnail.setText(getString(R.string.thumbnail));
    }


    /**
     * Single-file upload: the path goes in PATH with PATHS empty, plus the upload object id, the
     * email and a small preview bitmap under DATA.
     */
    public void uploadFile(String filepath) {


        // isUploadServiceRunning is true when a matching service is found, so a second upload is
        // refused while one is running.
        if (isUploadServiceRunning() != true) { // service closed

            Bitmap bitmap = getImageBitmap(filepath);


            Intent intent = new Intent(GlobalVariable.getTabContext(), ServiceUploadFile.class);
            intent.putExtra("PATH", filepath);
            intent.putExtra("PATHS", "");
            intent.putExtra("OBJID", GlobalVariable.objIdUpload);
            intent.putExtra("EMAIL", GlobalVariable.getEmail());

            Bundle b = new Bundle();
            // The preview bitmap travels in the intent extras as a Parcelable.
            b.putParcelable("DATA", bitmap);
            intent.putExtras(b);

            startService(intent);

        } else {
            ShowDialog dialog = new ShowDialog(this);
            dialog.uploadFileNotAllowed();
        }

    }


    /**
     * Multi-file upload: the given string goes in PATHS with PATH empty, and no preview bitmap is
     * attached.
     */
    public void uploadFiles(String filepaths) {


        if (isUploadServiceRunning() != true) { // service closed


            Intent intent = new Intent(GlobalVariable.getTabContext(), ServiceUploadFile.class);
            intent.putExtra("PATH", "");
            intent.putExtra("PATHS", filepaths);
            intent.putExtra("OBJID", GlobalVariable.objIdUpload);
            intent.putExtra("EMAIL", GlobalVariable.getEmail());
            startService(intent);

        } else {
            ShowDialog dialog = new ShowDialog(this);
            dialog.uploadFileNotAllowed();
        }

    }

    /**
     * Takes the text after the last dot, lowercased, as the extension; "photo.JPG" gives "jpg". A
     * path with no dot yields the whole path, which matches no image type.
     */
    private Bitmap getImageBitmap(String path) {
        Bitmap bitmap;
        String file[] = path.split("\\.");
        String mime = file[file.length - 1].toLowerCase();
        // only image files get a thumbnail, others use the default icon
        if (mime.trim().equals("jpeg") || mime.trim().equals("jpg") || mime.trim().equals("png")
                || mime.trim().equals("gif")) {

            try {
                File infile = new File(path);
                BitmapFactory.Options o = new BitmapFactory.Options();

                // Bounds-only decode fills outWidth and outHeight without allocating pixels.
                o.inJustDecodeBounds = true;

                FileInputStream fis = new FileInputStream(infile);
                BitmapFactory.decodeStream(fis, null, o);
                // The first decode used up the stream, so a fresh stream is opened for the real
                // decode.
                fis.close();

                // Scale Image: power of 2 bringing the larger side near 100
                int scale = (int) Math.pow(2, (int) Math.round(Math.log(100
                        / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // A larger side of 800 gives log(0.125)/log(0.5) = 3, so scale 8 and about 100
                // pixels; 300 rounds 1.58 to 2, giving 4. A side of 50 gives 2^-1, cast to 0,
                // which BitmapFactory treats as 1.
                o2.inSampleSize = scale;
                FileInputStream fis1 = new FileInputStream(infile);
                bitmap = BitmapFactory.decodeStream(fis1, null, o2);
                fis1.close();

                // Whatever the sample size, the result is stretched to the fixed constants' size,
                // so the aspect ratio is not kept.
                bitmap = Bitmap.createScaledBitmap(bitmap, Constants.SCALED_BITMAP_WIDTH,
                        Constants.SCALED_BITMAP_HEIGHT, true);
            } catch (Exception e) {
                // Any failure, including a null decode reaching createScaledBitmap, falls back to
                // the default file icon.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_unfile);
                e.printStackTrace();

            }

        } else {
            // Files that are not images always get the default icon.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_unfile);
        }
        return bitmap;
    }

    /**
     * Scans every running service (Integer.MAX_VALUE means no limit) for a class name equal to the
     * UPLOAD_SERVICE_CLASS_NAME string resource; it stops at the first match.
     */
    private boolean isUploadServiceRunning() {
        boolean isRunning = true;
        boolean foundResult = false;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> runningServiceInfos =
                am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {

            if (getString(R.string.UPLOAD_SERVICE_CLASS_NAME)
                    .equals(runningServiceInfo.service.getClassName())) {

                foundResult = true;
                break;
            }
        }

        if (!foundResult) {
            isRunning = false;
        }

        return isRunning;
    }

    /**
     * Sends a POST with fixed parameters and the stored email as username to the http_docaware
     * address, and returns the response text. Toasts show the address, the email and the response
     * along the way.
     */
    private String getUsedSpace() {

        String UsedSpaceStr = "";
        try {

            Toast.makeText(this, getString(R.string.http_docaware), Toast.LENGTH_SHORT).show();

            RestClient Client = new RestClient(getString(R.string.http_docaware));

            Client.AddParam("method", "getUsedSpaceForGoCM");
            Client.AddParam("loadType", "UserManager");
            Client.AddParam("objVersion", "1");
            Client.AddParam("catName", "User");
            Client.AddParam("catPage", "1");
            Client.AddParam("token", "0");
            Client.AddParam("pageName", "");
            Client.AddParam("objId", "502");

            Toast.makeText(this, "email>>>" + UserDefaultData
                    .getValueKeyString(this, UserDefaultData.KEY_EMAIL), Toast.LENGTH_SHORT).show();
            Client.AddParam("username", UserDefaultData
                    .getValueKeyString(this, UserDefaultData.KEY_EMAIL));

            Client.Execute(RestClient.RequestMethod.POST);

            UsedSpaceStr = Client.getResponse();

            Toast.makeText(this, "UsedSpaceStr>>>" + UsedSpaceStr, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {

            Toast.makeText(this, "exception>>>" + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        // Returns an empty string when any step throws.
        return UsedSpaceStr;
    }
}
