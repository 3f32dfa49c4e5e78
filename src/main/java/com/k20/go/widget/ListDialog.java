/*
 * A title-less list dialog of link actions, configured through its Builder: the caller sets items,
 * url and listener, then create() inflates the layout and binds the list. A tapped row is
 * identified by comparing its text with the localized labels from AppUtils; the url is then
 * copied, downloaded or handed to one of four listener callbacks, and the dialog is dismissed.
 */
package com.k20.go.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.k20.go.R;
import com.k20.go.util.AppUtils;
import com.k20.go.util.Settings;
import com.k20.go.util.SystemDownload;

public class ListDialog extends Dialog {

    public ListDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private ActionListener listener;
        private String currentUrl = "";
        private String[] items;

        /**
         * 构造方法
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * items is read here, so setItems must come before create(); the url and listener are
         * Builder fields read when a row is tapped, so later setters still take effect.
         */
        public ListDialog create() {
            final ListDialog dialog = new ListDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.dialog_click, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ListView listView = (ListView) layout.findViewById(R.id.list_view);
            TextView textView = (TextView) layout.findViewById(R.id.title);
            textView.setVisibility(View.GONE);

            // Night mode shows an extra frame view from the layout; any other value leaves its
            // default visibility.
            if ("1".equals(Settings.get("sys_night_mode"))) {
                layout.findViewById(R.id.dialog_frame_show).setVisibility(View.VISIBLE);
            }

            // With null items the list stays empty and no click handler is attached.
            if (items != null) {
                listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_text, items));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item = (String) parent.getAdapter().getItem(position);
                        if (AppUtils.getLinkActionLabels()[0].equals(item)) {
                            AppUtils.copyToClipboard(context, currentUrl);
                        } else if (AppUtils.getLinkActionLabels()[1].equals(item)) {
                            // Listener actions are skipped silently when no listener was set; copy
                            // and download need none.
                            if (listener != null) {
                                listener.onPrimaryAction(currentUrl);
                            }
                        } else if (AppUtils.getLinkActionLabels()[2].equals(item)) {
                            if (listener != null) {
                                listener.onSecondaryAction(currentUrl);
                            }
                        } else if (AppUtils.getAltLinkActionLabels()[3].equals(item)) {
                            // The alternate label at index 3 is tested before the regular one, so
                            // if both strings were equal the tap would start a system download
                            // rather than call onTertiaryAction.
                            new SystemDownload().download(context, currentUrl);
                        } else if (AppUtils.getLinkActionLabels()[3].equals(item)) {
                            if (listener != null) {
                                listener.onTertiaryAction(currentUrl);
                            }
                        } else if (AppUtils.getLinkActionLabels()[4].equals(item)) {
                            if (listener != null) {
                                listener.onQuaternaryAction(currentUrl);
                            }
                        }
                        // Reached for every tap, including rows that match no label, so the dialog
                        // closes after any choice.
                        dialog.dismiss();
                    }
                });
            }

            return dialog;
        }

        public void setActionListener(ActionListener actionListener) {
            this.listener = actionListener;
        }

        public void setUrl(String url) {
            this.currentUrl = url;
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        /**
         * 自定义对话框上的，按钮监听
         */
        public interface ActionListener {

            void onPrimaryAction(String params);

            void onSecondaryAction(String params);

            void onTertiaryAction(String params);

            void onQuaternaryAction(String params);
        }

    }
}
