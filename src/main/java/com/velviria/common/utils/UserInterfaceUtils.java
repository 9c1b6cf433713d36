/*
 * Builds AlertDialogs from resource ids, where INVALID_RESOURCE_ID for any id leaves that part
 * out. getSimplyAlertDialog gives a title, a message and up to two buttons that share one
 * listener. getSimpleSelectionDialog gives a title plus either a list from a ListAdapter or, when
 * there is no adapter, a message.
 */
package com.velviria.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

/**
 * desc:关于用户交互界面<br/>
 */
public class UserInterfaceUtils {
    /**
     * Passing -1 for any resource id leaves that element out of the dialog.
     */
    public static final int INVALID_RESOURCE_ID = -1;

    /**
     * 创建一个简单的AlertDialog <br/>
     */
    public static AlertDialog getSimplyAlertDialog(Context context,
                                                   int titleResouceId,
                                                   int messageResourceId,
                                                   int button1ResourceId,
                                                   int button2ResourceId,
                                                   DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (INVALID_RESOURCE_ID != titleResouceId) builder.setTitle(titleResouceId);
        if (INVALID_RESOURCE_ID != messageResourceId) builder.setMessage(messageResourceId);

        // Both buttons share onClickListener, which tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        if (INVALID_RESOURCE_ID != button1ResourceId) builder.setPositiveButton(button1ResourceId, onClickListener);
        if (INVALID_RESOURCE_ID != button2ResourceId) builder.setNegativeButton(button2ResourceId, onClickListener);

        return builder.create();
    }


    /**
     * 创建一个简单的点选 AlertDialog <br/>
     */
    public static AlertDialog getSimpleSelectionDialog(Context context,
                                                       int titleResouceId,
                                                       int messageResourceId,
                                                       ListAdapter listAdapter,
                                                       DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (INVALID_RESOURCE_ID != titleResouceId) builder.setTitle(titleResouceId);
        // A dialog with a message shows no list, so the message is left out when there is a list.
        if (INVALID_RESOURCE_ID != messageResourceId && null == listAdapter) builder.setMessage(messageResourceId);

        // The listener gets the clicked item's position as which; with no adapter the dialog has
        // no list and the listener is never attached.
        if (null != listAdapter) builder.setAdapter(listAdapter, onClickListener);

        return builder.create();
    }
}
