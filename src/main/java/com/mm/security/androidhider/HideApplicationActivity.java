/*
 * Lists launchable apps with checkboxes so chosen ones can be hidden. onCreate makes an
 * ApplicationHider, fills the list from ApplicationUtils minus the entry for
 * Constant.MAIN_INTERFACE_CLASS, wires the commit button to a confirmation dialog and shows an
 * AdMob banner. On confirm in root mode, the checked apps go to ApplicationHider.hideApp one at a
 * time on a background thread, which then posts to handler. On the main thread, handler closes the
 * waiting dialog, reloads the list and shows a success toast.
 */
package com.mm.security.androidhider;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvivia.cr.utils.Constant;
import com.mm.ad.ADModel;
import com.mm.security.androidhider.core.ApplicationHider;
import com.mm.security.androidhider.ui.ApplicationListViewAdapter;
import com.velviria.common.component.ScrollTabActivity;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.ui.IndexCheckBox;
import com.velviria.common.utils.ApplicationUtils;
import com.velviria.common.utils.UserInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class HideApplicationActivity extends ScrollTabActivity {

    private ApplicationHider applicationHider;
    private Button commitHideButton;
    private ListView applicationListView;
    private ApplicationListViewAdapter applicationListViewAdapter;
    private AlertDialog commitHideDialog;
    private ProgressDialog wattingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_application_layout);
        initCore();
        initInstalledAppListView();
        initButton();

        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
        ADModel admodel = new ADModel();
        // The banner goes into R.id.adView; ADModel hides that layout when ads are off.
        admodel.ShowAD(this, adView, ADModel.ADMOB_AD);
    }

    @Override
    public void onDisplayed() {

    }

    @Override
    public View getGestureExecutor() {
        // Returns the list view as this tab's gesture executor.
        return applicationListView;
    }


    private void initCore() {
        applicationHider = new ApplicationHider(HideApplicationActivity.this);
    }

    private void initInstalledAppListView() {
        // The returned list is edited in place by remove below, so it has to be mutable.
        List<ResolveInfo> appInfos = ApplicationUtils.getLaunchableApps(HideApplicationActivity.this);
        int count = appInfos.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = appInfos.get(i);
            // Drops at most one entry, the first whose activity name equals the main interface
            // class ignoring case. The break stops the loop before the shortened list is indexed
            // past its end.
            String activityName = resolveInfo.activityInfo.name;
            if (activityName != null && activityName.equalsIgnoreCase(Constant.MAIN_INTERFACE_CLASS)) {
                appInfos.remove(i);
                break;
            }
        }
        applicationListView = (ListView) findViewById(R.id.applicationListView);
        applicationListViewAdapter = new ApplicationListViewAdapter(appInfos);
        applicationListView.setAdapter(applicationListViewAdapter);
        applicationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clicking anywhere on a row toggles that row's checkbox.
                IndexCheckBox checkBox = (IndexCheckBox) view.findViewById(R.id.itemCheckBox);
                checkBox.toggle();
            }
        });
        applicationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//想程序放开处理
            }
        });
    }

    private void initButton() {
        commitHideButton = (Button) findViewById(R.id.commitButton);
        // Built once and shown again on every commit click. Only the positive button starts
        // hiding, and any button closes the dialog.
        commitHideDialog = UserInterfaceUtils.getSimplyAlertDialog(HideApplicationActivity.this, R.string.alert, R.string.commit_hide_dialog_message, R.string.commit, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    hideSelectedApplication();
                }
                dialog.dismiss();
            }
        });
        commitHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitHideDialog.show();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back is not consumed here, so the enclosing tab host handles it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            consumed = false;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void initWattingDialog() {
        // Built lazily on the first hide and reused after that; consuming back keeps it up until
        // the background work reports.
        if (wattingDialog == null) {
            wattingDialog = new ProgressDialog(HideApplicationActivity.this);
            wattingDialog.setTitle(R.string.alert);
            wattingDialog.setMessage(getString(R.string.please_wait));
            wattingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                		KeyEvent event) {
                    return KeyEvent.KEYCODE_BACK == keyCode;
                }
            });
        }
    }

    public void hideSelectedApplication() {
        // Without root mode nothing is hidden, and a toast says so.
        boolean isRoot = ShellExecutor.getInstance().isRootMode();
        if (isRoot) {
            ApplicationListViewAdapter adapter = (ApplicationListViewAdapter) applicationListView.getAdapter();
            List<Boolean> checks = adapter.getChecks();
            // Final so the background thread can read it; it is not changed after the loop.
            final List<ResolveInfo> hideApps = new ArrayList<ResolveInfo>();
            int size = checks.size();
            // checks is indexed like the adapter items, so a true at index i selects getItem(i);
            // for example, checks [true, false, true] picks items 0 and 2.
            for (int i = 0; i < size; i++) {
                boolean check = checks.get(i);
                if (check) {
                    ResolveInfo resolveInfo = adapter.getItem(i);
                    hideApps.add(resolveInfo);
                }
            }
            // An empty selection shows a toast and starts no thread.
            if (hideApps.size() > 0) {
                initWattingDialog();
                wattingDialog.show();
                // Hiding runs off the main thread while the waiting dialog blocks back; the UI is
                // touched again only through handler.
                new Thread() {
                    @Override
                    public void run() {
                        int size = hideApps.size();
                        for (int i = 0; i < size; i++) {
                            ResolveInfo resolveInfo = hideApps.get(i);
                            applicationHider.hideApp(resolveInfo);
                        }
                        try {
                            // Waits half a second after the last app before reporting.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The message is empty; handler treats any message as success.
                        handler.obtainMessage().sendToTarget();
                    }
                }.start();


            } else {
                Toast toast = Toast.makeText(HideApplicationActivity.this, R.string.operation_failure_null_select, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast.makeText(HideApplicationActivity.this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Created as the activity is constructed on the main thread, so handleMessage runs there and
     * may touch the dialog and the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHideAppSuccess();
        }
        
    };

    /**
     * Runs on the main thread through handler and closes the dialog that hideSelectedApplication
     * showed.
     */
    public void onHideAppSuccess() {
        wattingDialog.dismiss();
        Toast toast = Toast.makeText(HideApplicationActivity.this, R.string.hide_operation_success, Toast.LENGTH_LONG);
        resetApplicationListView();
        toast.show();
    }

    /**
     * The installed apps are queried again so hidden apps drop out, the main interface is removed
     * again as in initInstalledAppListView, and a new adapter clears all checks.
     */
    public void resetApplicationListView() {
        List<ResolveInfo> appInfos = ApplicationUtils.getLaunchableApps(HideApplicationActivity.this);
        int count = appInfos.size();
        for (int i = 0; i < count; i++) {
            String activityName = appInfos.get(i).activityInfo.name;
            if (activityName != null && activityName.equalsIgnoreCase(Constant.MAIN_INTERFACE_CLASS)) {
                appInfos.remove(i);
                break;
            }
        }
        applicationListViewAdapter = new ApplicationListViewAdapter(appInfos);
        applicationListView.setAdapter(applicationListViewAdapter);
    }
}
