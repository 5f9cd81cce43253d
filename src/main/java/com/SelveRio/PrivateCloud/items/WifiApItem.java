/*
 * Builds one clickable row for a Wi-Fi access point from an XML node returned by a site survey.
 * The constructor reads the node's child elements into fields, inflates the row layout, and fills
 * in the name, the status text and a signal icon. A click opens an ApConnectDialog whose callbacks
 * first update the row's status text on the UI thread and then forward to apConnectDialogListener.
 * That listener starts as a no-op and can be replaced through setApConnectDialogListener. The
 * callbacks read the field only when they fire, so replacing it even after a click takes effect.
 */
package com.SelveRio.PrivateCloud.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.dialogs.ApConnectDialog;

import org.w3c.dom.NodeList;

public class WifiApItem extends LinearLayout implements View.OnClickListener {
    /**
     * Context passed to the constructor. onClick uses it for the dialog and the status strings,
     * while inflation uses the application context.
     */
    private Context context;
    private ApConnectDialog apConnectDialog;
    /**
     * Receiver of forwarded dialog events. setAttribute installs a no-op here, so forwarding works
     * before a real listener is set.
     */
    private ApConnectDialog.ApConnectDialogListener apConnectDialogListener;

    private String name;
    private String security;
    /**
     * Signal strength as reported in the XML. It is 0 when missing or not numeric, and
     * setAttribute maps it to icons in steps of 20.
     */
    private int signal;
    private boolean connected;
    private int channel;

    private View view;

    private TextView apName;
    private TextView apDescription;
    private ImageView apSignalIcon;

    public WifiApItem(Context context, org.w3c.dom.Node item) {
        super(context);
        this.context = context;
        setAttribute(item);
    }

    /**
     * Each recognised child element is read by name and the rest are ignored, so element order
     * does not matter. A missing element leaves its field at the Java default.
     */
    private void setAttribute(org.w3c.dom.Node item) {
        NodeList list = item.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            org.w3c.dom.Node node = list.item(i);
            String nodeName = node.getNodeName();
            if ("SSIDName".equals(nodeName)) {
                NodeList childNodes = node.getChildNodes();
                // When the SSID text arrives as more than one child node, their values are joined
                // in order; a single child is read directly.
                if (childNodes.getLength()!=1) {
                    String SsidName = "";
                    for (int k = 0; k < childNodes.getLength(); k++) {
                        SsidName = SsidName+String.valueOf(childNodes.item(k).getNodeValue());
                    }
                    setName(SsidName);
                } else {
                    setName(String.valueOf(node.getFirstChild().getNodeValue()));
                }
            } else if ("SecurMode".equals(nodeName)) {
                setSecurity(String.valueOf(node.getFirstChild().getNodeValue()));
            } else if ("APCLIChannel".equals(nodeName)) {
                // Unlike the signal, this parse is not guarded. A non-numeric channel throws out
                // of the constructor, and ApClientModeManager.getWifiApItems then stops adding
                // rows.
                setChannel(Integer.valueOf(node.getFirstChild().getNodeValue()));
            } else if ("APCLISignal".equals(nodeName)) {
                try {
                    setSignal(Integer.valueOf(node.getFirstChild().getNodeValue()));
                } catch (Exception e) {
                    setSignal(0);
                }
            } else if ("Connected".equals(nodeName)) {
                // Only the exact text 1 counts as connected. A missing or empty element throws and
                // is treated as not connected.
                try  {
                    setConnected(node.getFirstChild().getNodeValue().equals("1"));
                } catch (Exception e) {
                    setConnected(false);
                }
            }
        }

        apConnectDialogListener = new ApConnectDialog.ApConnectDialogListener() {
            @Override
            public void onOpenDialog() {}

            @Override
            public void onConnectAP() {}

            @Override
            public void onForgetAP() {}

            @Override
            public void onDismissDialog() {}
        };

        // Shadows the field, so inflation and the strings below use the application context rather
        // than the one passed to the constructor.
        final Context context = App.instance().getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this makes the layout's views children of the row itself.
        view = inflater.inflate(R.layout.item_wifi_ap, this);

        apName = (TextView) view.findViewById(R.id.ap_name);
        apDescription = (TextView) view.findViewById(R.id.ap_description);
        apSignalIcon = (ImageView) view.findViewById(R.id.ap_signal_icon);

        this.setFocusable(true);
        this.setClickable(true);
        apName.setText(getName());

        // Connected takes priority over security. An open network (NONE) that is not connected
        // keeps whatever text the layout defines.
        if (isConnected()) {
            apDescription.setText(context.getString(R.string.menu_ap_connected));
        } else if (!getSecurity().equals("NONE")) {
            apDescription.setText(context.getString(R.string.dialog_wifi_aps_description_prefix)+getSecurity()+context.getString(R.string.dialog_wifi_aps_description_postfix));
        }

        // Buckets of 20: a signal of 55 fails <21 and <41 and lands on wifi_signal_2. Values above
        // 100 set no icon.
        if (getSignal()<21)
            apSignalIcon.setImageResource(R.drawable.wifi_signal_0);
        else if (getSignal()<41)
            apSignalIcon.setImageResource(R.drawable.wifi_signal_1);
        else if (getSignal()<61)
            apSignalIcon.setImageResource(R.drawable.wifi_signal_2);
        else if (getSignal()<81)
            apSignalIcon.setImageResource(R.drawable.wifi_signal_3);
        else if (getSignal()<101)
            apSignalIcon.setImageResource(R.drawable.wifi_signal_4);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // A fresh dialog bound to this row is built on every click.
        apConnectDialog = new ApConnectDialog(context, this);

        apConnectDialog.setListener(new ApConnectDialog.ApConnectDialogListener() {
            @Override
            public void onOpenDialog() {
                apConnectDialogListener.onOpenDialog();
            }

            @Override
            public void onConnectAP() {
                try {
                    // The status text is set before forwarding, so the row already shows
                    // connecting when the listener runs. Posting runs both steps on the UI thread.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            apDescription.setText(context.getString(R.string.menu_ap_connecting));
                            apConnectDialogListener.onConnectAP();
                        }
                    });
                } catch (Exception e) {
                    App.printStackTrace("Reset WifiApItem to Connecting Fail.", e);
                }
            }

            @Override
            public void onForgetAP() {
                try {
                    // getHandler returns null when the view is not attached to a window. The
                    // resulting exception is caught and logged, and the listener is not called.
                    v.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            apDescription.setText(context.getString(R.string.menu_ap_canceling));
                            apConnectDialogListener.onForgetAP();
                        }
                    });
                } catch (Exception e) {
                    App.printStackTrace("Reset WifiApItem to Forget Fail.", e);
                }
            }

            @Override
            public void onDismissDialog() {
                apConnectDialogListener.onDismissDialog();
            }
        });
        apConnectDialog.show();
    }

    /**
     * Adds onDismiss to the dialog callbacks and redeclares onOpenDialog with the same signature.
     */
    public interface WifiApItemListener extends ApConnectDialog.ApConnectDialogListener {
        void onOpenDialog();
        void onDismiss();
    }

    public void setApConnectDialogListener(ApConnectDialog.ApConnectDialogListener apConnectDialogListener) {
        this.apConnectDialogListener = apConnectDialogListener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
