/*
 * Wraps an AlertDialog that shows one Wi-Fi access point's details and lets the user connect to it
 * or forget it through the ApClientModeManager singleton. The constructor inflates the layout and
 * looks up every row and field, then calls setView, which shows only the rows the WifiApItem has
 * data for and wires the buttons. The positive button runs AsyncConnect or AsyncForget off the UI
 * thread, and their onPostExecute steps report back through the ApConnectDialogListener. The
 * listener starts as a set of empty methods, so callbacks may fire even if setListener is never
 * called.
 */
package com.SelveRio.PrivateCloud.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.items.WifiApItem;
import com.SelveRio.PrivateCloud.managers.ApClientModeManager;
import com.SelveRio.PrivateCloud.utils.CompatibilityUtil;

import org.w3c.dom.Node;

public class ApConnectDialog {
	/**
	 * Sends the chosen key index, WEP hex key and password to ApClientModeManager, then on the UI
	 * thread notifies the listener and shows the reset alert.
	 */
	private class AsyncConnect extends AsyncTask<Void, Void, Void> {
		@Override
    protected Void doInBackground( Void... params ) {
      try {
      	// Index 0 is the fallback, so an unset spinner (position -1) and the first entry both send
      	// key index 1; position 2 sends keyIndex[2], which is 3.
      	int i = 0;
      	if( spinnerKeyIndex.getSelectedItemPosition() > 0 ) {
      		i = spinnerKeyIndex.getSelectedItemPosition();
      	}
      	// Both text fields are passed whatever the security type, so the manager also receives the
      	// text of the field that was hidden.
      	ApClientModeManager.instance().connectAp(wifiApItem, keyIndex[i], inputHexKey.getText().toString(), inputPassword.getText().toString());
      } catch(Exception e) {
      	// A failure is only logged; onPostExecute still runs, so the listener call and the reset
      	// alert follow a failed connect too.
      	App.v("Connect AP.");
        App.printStackTrace(e);
      }

      return null;
    }

    @Override
    protected void onPostExecute( Void result ) {
    	apConnectDialogListener.onConnectAP();
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setTitle(R.string.menu_ap_client_mode_setting);
    	alertDialog.setMessage(App.instance().getString(R.string.dialog_to_reset_wifi));
    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, App.instance().getString(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick( DialogInterface dialog, int which ) {
    			// Open the system wireless settings so the user can reconnect.
    			Intent intent;
    			if(CompatibilityUtil.isKindleFire()){
    				intent =new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    			}
    			else{
    				intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
    			}
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
    		}
    	});

    	alertDialog.show();
        super.onPostExecute(result);
    }
  }

  private class AsyncForget extends AsyncTask<Void, Void, Void> {
		@Override
    protected Void doInBackground( Void... params ) {
      try {
      	// Exceptions are logged and swallowed here as well, so onForgetAP is called whether or not
      	// the forget succeeded.
      	ApClientModeManager.instance().forgetAp();
      } catch(Exception e) {
      	App.v("Disconnect AP.");
        App.printStackTrace(e);
      }

      return null;
    }

    @Override
    protected void onPostExecute( Void result ) {
    	apConnectDialogListener.onForgetAP();
    	super.onPostExecute(result);
    }
  }

	/**
	 * Callbacks: onOpenDialog after show, onConnectAP or onForgetAP after the matching background
	 * task finishes, and onDismissDialog whenever the alert is dismissed.
	 */
	public interface ApConnectDialogListener {
		public void onConnectAP();
		public void onDismissDialog();
		public void onForgetAP();
		public void onOpenDialog();
	}

	private Context context;

	private WifiApItem wifiApItem;

	/**
	 * Spinner items for the WEP key index; the selected spinner position is also used directly as
	 * an index into this array.
	 */
	final Integer[] keyIndex = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	private ApConnectDialogListener apConnectDialogListener;
	private AlertDialog alert;

	private View layoutStatus;
	private View layoutChannel;
	private View layoutSecurity;
	private View layoutSignalStrength;
	private View layoutIpAddress;
	private View layoutGatewayIp;
	private View layoutPassword;
	private View layoutKeyIndex;
	private View layoutHexKey;
	private View layoutShowPassword;

	private TextView valueChannel;
	private TextView valueSecurity;
	private TextView valueSignalStrength;
	private TextView valueIpAddress;
	private TextView valueGatewayIp;
	private EditText inputPassword;
	private Spinner spinnerKeyIndex;
	private EditText inputHexKey;
	private CheckBox checkShowPassword;

	public ApConnectDialog( Context context, WifiApItem wifiApItem ) {
		this.context = context;
		this.wifiApItem = wifiApItem;
		// No-op default, so the tasks and show() can call the listener without null checks until
		// setListener replaces it.
		this.apConnectDialogListener = new ApConnectDialogListener() {
			public void onConnectAP() {
			}
			public void onDismissDialog() {
			}
			public void onForgetAP() {
			}
			public void onOpenDialog() {
			}
		};

		alert = new AlertDialog.Builder(context).create();

		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout rootView = (LinearLayout) factory.inflate(R.layout.dialog_ap_connect, null);

		layoutStatus = rootView.findViewById(R.id.ap_status_layout);
		layoutChannel = rootView.findViewById(R.id.ap_channel_layout);
		layoutSecurity = rootView.findViewById(R.id.ap_security_layout);
		layoutSignalStrength = rootView.findViewById(R.id.ap_signal_strength_layout);
		layoutIpAddress = rootView.findViewById(R.id.ap_ip_address_layout);
		layoutGatewayIp = rootView.findViewById(R.id.ap_gateway_ip_layout);
		layoutPassword = rootView.findViewById(R.id.ap_password_layout);
		layoutKeyIndex = rootView.findViewById(R.id.ap_key_index_layout);
		layoutHexKey = rootView.findViewById(R.id.ap_wep_hex_key_layout);
		layoutShowPassword = rootView.findViewById(R.id.ap_show_password_layout);

		valueChannel = (TextView) rootView.findViewById(R.id.ap_channel_value);
		valueSecurity = (TextView) rootView.findViewById(R.id.ap_security_value);
		valueSignalStrength = (TextView) rootView.findViewById(R.id.ap_signal_strength_value);
		valueIpAddress = (TextView) rootView.findViewById(R.id.ap_ip_address_value);
		valueGatewayIp = (TextView) rootView.findViewById(R.id.ap_gateway_ip_value);
		inputPassword= (EditText) rootView.findViewById(R.id.ap_password);
		spinnerKeyIndex = (Spinner) rootView.findViewById(R.id.ap_key_index);
		inputHexKey = (EditText) rootView.findViewById(R.id.ap_wep_hex_key);
		checkShowPassword = (CheckBox) rootView.findViewById(R.id.ap_show_password);

		alert.setView(rootView, 0, 0, 0, 0);
		setView();
	}

	public void dismiss() {
		alert.dismiss();
	}

	/**
	 * Replaces the listener; set it before show(), since show() calls onOpenDialog on whichever
	 * listener is current.
	 */
	public void setListener( ApConnectDialogListener apConnectDialogListener ) {
		this.apConnectDialogListener = apConnectDialogListener;
	}

	public void show() {
		alert.show();
		apConnectDialogListener.onOpenDialog();
	}

	private void setView() {
		// With no name, nothing else is configured: no title, no detail rows and no buttons are
		// set.
		if( wifiApItem.getName() != null ) {
			if( wifiApItem.isConnected() ) {
				alert.setTitle(wifiApItem.getName());
				layoutStatus.setVisibility(View.VISIBLE);
			} else {
				alert.setTitle(context.getString(R.string.dialog_ap_connect_title, wifiApItem.getName()));
			}

			// A channel of 0 or below is treated as unknown, and its row stays hidden.
			if( wifiApItem.getChannel() > 0 ) {
				layoutChannel.setVisibility(View.VISIBLE);
				valueChannel.setText(String.valueOf(wifiApItem.getChannel()));
			}
			if( wifiApItem.getSecurity() != null ) {
				layoutSecurity.setVisibility(View.VISIBLE);
				valueSecurity.setText(wifiApItem.getSecurity());
			}
			// Signal is bucketed in steps of 20: below 21 is poor (negatives included), 21-40
			// fair, 41-60 normal, 61-80 good and 81-100 excellent; 101 or more leaves the row
			// hidden. Example: 55 fails the first two tests and matches below 61, so it shows
			// normal.
			if( wifiApItem.getSignal() < 21 ) {
				layoutSignalStrength.setVisibility(View.VISIBLE);
				valueSignalStrength.setText(context.getString(R.string.dialog_ap_signal_strength_poor));
			} else if( wifiApItem.getSignal() < 41 ) {
				layoutSignalStrength.setVisibility(View.VISIBLE);
				valueSignalStrength.setText(context.getString(R.string.dialog_ap_signal_strength_fair));
			} else if( wifiApItem.getSignal() < 61 ) {
				layoutSignalStrength.setVisibility(View.VISIBLE);
				valueSignalStrength.setText(context.getString(R.string.dialog_ap_signal_strength_normal));
			} else if( wifiApItem.getSignal() < 81 ) {
				layoutSignalStrength.setVisibility(View.VISIBLE);
				valueSignalStrength.setText(context.getString(R.string.dialog_ap_signal_strength_good));
			} else if( wifiApItem.getSignal() < 101 ) {
				layoutSignalStrength.setVisibility(View.VISIBLE);
				valueSignalStrength.setText(context.getString(R.string.dialog_ap_signal_strength_excellent));
			}
			if( wifiApItem.isConnected() ){
				try {
					// getAddress returns a single XML element. Its tag name picks whether its text
					// goes to the IP address row or the gateway row, so one call fills at most one
					// of them, and an unknown tag fills neither.
					Node nodeApData = ApClientModeManager.instance().getAddress();
					String name = nodeApData.getNodeName();
					String value = nodeApData.getFirstChild().getNodeValue();
					if( "IPAddress".equals(name) || "IPAddr".equals(name) ) {
						layoutIpAddress.setVisibility(View.VISIBLE);
						valueIpAddress.setText(value);
					} else if( "IPGateWay".equals(name) ) {
						layoutGatewayIp.setVisibility(View.VISIBLE);
						valueGatewayIp.setText(value);
					}
				} catch(Exception e) {
					// Any failure, such as an element with no child, is logged, and the address
					// rows stay hidden.
					App.printStackTrace("Get Ap Info Fail.", e);
				}

			}
			if(!wifiApItem.isConnected()){
				// Security is compared upper-cased. WEP shows the key index, hex key and
				// show-password rows; the five listed WPA/WPA2 PSK modes show the password and
				// show-password rows; any other value shows no key entry.
				if(wifiApItem.getSecurity().toUpperCase().equals("WEP")){
					ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(context,
							android.R.layout.simple_spinner_item, keyIndex);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The adapter is set only for WEP, so for other types the spinner has no items
					// and AsyncConnect falls back to key index 1.
					spinnerKeyIndex.setAdapter(adapter);
					spinnerKeyIndex.setPrompt(context.getString(R.string.dialog_ap_key_index_title));
					layoutKeyIndex.setVisibility(View.VISIBLE);
					layoutHexKey.setVisibility(View.VISIBLE);
					layoutShowPassword.setVisibility(View.VISIBLE);
				}else if(wifiApItem.getSecurity().toUpperCase().equals("WPAPSK/TKIP")||
						wifiApItem.getSecurity().toUpperCase().equals("WPAPSK/AES")||
						wifiApItem.getSecurity().toUpperCase().equals("WPA2PSK/AES")||
						wifiApItem.getSecurity().toUpperCase().equals("WPA1PSKWPA2PSK/AES")||
						wifiApItem.getSecurity().toUpperCase().equals("WPA1PSKWPA2PSK/TKIPAES")
						){
					layoutPassword.setVisibility(View.VISIBLE);
					layoutShowPassword.setVisibility(View.VISIBLE);
				}
				checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
						// Removing the transformation shows the text in plain form; both fields
						// switch together whichever one is visible.
						if(isChecked){
							inputHexKey.setTransformationMethod(null);
							inputPassword.setTransformationMethod(null);
						}else {
							inputHexKey.setTransformationMethod(new PasswordTransformationMethod());
							inputPassword.setTransformationMethod(new PasswordTransformationMethod());
						}
					}
				});
			}
			// A connected AP gets a forget button and any other gets a connect button; either
			// choice runs its task on a background thread.
			if(wifiApItem.isConnected()){
				alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_ap_forget), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton ) {
						new AsyncForget().execute();
					}
				});
			}else{
				alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_ap_connect), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton ) {
						new AsyncConnect().execute();
					}
				});
			}
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.button_ap_cancel), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) { }
			});
			// Button presses also dismiss the alert, so onDismissDialog fires after a connect or
			// forget click as well as after cancel.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss( DialogInterface arg0 ) {
					apConnectDialogListener.onDismissDialog();
				}
			});
		}
	}
}
