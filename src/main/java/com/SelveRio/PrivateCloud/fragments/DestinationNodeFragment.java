/*
 * Shows a folder browser as a dialog and, on OK, queues one transfer item per source node into
 * App.transferItems with the browsed folder as destination, then calls the listener. Each listing
 * runs in AsyncUpdateList: onPreExecute shows the spinner, empties the adapter and sets isListing;
 * doInBackground fills the shared nodes field from currentNode's path; onPostExecute keeps only
 * folders, adds a back entry below the root, sets the OK button state and clears isListing. OK is
 * ignored while isListing is true, and onPause cancels a listing that onResume then starts again.
 */
package com.SelveRio.PrivateCloud.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;
import com.SelveRio.PrivateCloud.adapters.NodeAdapter;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.factories.TransferItemFactory;
import com.SelveRio.PrivateCloud.items.BackNode;
import com.SelveRio.PrivateCloud.items.Folder;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.NodeManager;
import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;

public class DestinationNodeFragment extends SherlockDialogFragment implements AdapterView.OnItemClickListener {
	
	public interface DestinationNodeDialogListener {
		void onOkClick();
		void onCancelClick();
	}

	/**
	 * Replaced by a new adapter after each listing, so a reference taken earlier no longer matches
	 * the list on screen.
	 */
	public NodeAdapter nodeAdapter;
	Dialog DiskSelectDlg;
	
	private AsyncUpdateList asyncUpdateList;
	private Handler handler = new Handler();
	/**
	 * A no-op default, so the OK and Cancel paths can call it before
	 * setDestinationNodeDialogListener has supplied one.
	 */
	private DestinationNodeDialogListener confirmDialogListener = new DestinationNodeDialogListener(){
		public void onCancelClick() {	 
		}
		public void onOkClick() {
		}		
	};
	
	private ImageView viewLoading;
	private ListView viewNodes;
	private AnimationDrawable loadingAnimation;
	/**
	 * Written by the background listing and read by onPostExecute; holds every listed node, files
	 * included, while the adapter shows only folders.
	 */
	private ArrayList<Node> nodes = new ArrayList<Node>();
	/**
	 * Nodes queued for transfer on OK; empty when the system recreates the dialog, so OK then
	 * queues nothing but still notifies the listener.
	 */
	private ArrayList<Node> sourceNodes;
	public NodeManager nodeManager;
	/**
	 * The folder being browsed; starts at the manager's root and changes on each Folder or
	 * BackNode click.
	 */
	private Node currentNode;
	/**
	 * True from a listing's onPreExecute until its onPostExecute; it stays true after a cancel,
	 * which is how onResume knows to restart.
	 */
	private boolean isListing = false;
	
	static DestinationNodeFragment newInstance(NodeManager nodeManager, ArrayList<Node> nodes) {
		return new DestinationNodeFragment(nodeManager, nodes);
	}
	
	/**
	 * The system recreates the dialog through this constructor. It then browses the current
	 * manager and has no source nodes to queue.
	 */
	public DestinationNodeFragment() {
		this(NodeManagerFactory.create(), new ArrayList<Node>());
	}
	
	public DestinationNodeFragment(NodeManager nodeManager, ArrayList<Node> nodes) {
		super();
		
		this.sourceNodes = nodes;
		this.nodeManager = nodeManager;
		this.currentNode = nodeManager.getRootNode();
		// The adapter wraps the still empty list until the first listing replaces it.
		this.nodeAdapter = new NodeAdapter(this.nodes);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_destination_list, null, false);
        
		viewLoading = (ImageView)v.findViewById(R.id.loading);
		loadingAnimation = (AnimationDrawable)viewLoading.getBackground();
		viewLoading.postDelayed(new Runnable(){
			public void run() {
				loadingAnimation.start();
			}
		}, 500);
		viewNodes = (ListView)v.findViewById(R.id.list_node);
		viewNodes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		viewNodes.setItemsCanFocus(false);
		viewNodes.setOnItemClickListener(this);
		viewNodes.setAdapter(nodeAdapter);
        
        // The title is the destination-folder string followed by the browsed path, for example
        // that string then "/storage/".
        builder.setTitle(App.instance().getString(R.string.dialog_destination_folder) + currentNode.getPath());
        builder.setView(v);
        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	doPositiveClick();
                }
            }
        );
        builder.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	doNegativeClick();
                }
            }
        );
        DiskSelectDlg = builder.create();
        return DiskSelectDlg;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Starts the first listing of currentNode when the fragment's view is requested.
		startUpdateList();
		return container;
	}
	
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		Node selectedNode = nodeAdapter.getItem(position);
		// Only folders and the back entry navigate; clicks on other nodes do nothing. The plain
		// path set as title here is at once replaced by the prefixed title in the new listing's
		// onPreExecute, which execute runs synchronously.
		if (selectedNode instanceof Folder || selectedNode instanceof BackNode) {
			this.currentNode = selectedNode;
			this.getDialog().setTitle(this.currentNode.getPath());
			this.startUpdateList();
		}
	}
	
	@Override
	public void onPause() {
		// cancel(true) stops onPostExecute from running, so a paused fragment's views are not
		// updated. onResume starts a listing that was cancelled here again.
		cancelUpdateList();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A listing cancelled in onPause leaves isListing true and asyncUpdateList null, so this
		// pair picks out exactly that case.
		if (isListing && asyncUpdateList == null)
			startUpdateList();
	}
	
	public void setDestinationNodeDialogListener(DestinationNodeDialogListener destinationNodeDialogListener) {
		confirmDialogListener = destinationNodeDialogListener;
	}
	
	public void setNodeManager(NodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}
	
	public void updateList() {
		this.startUpdateList();
	}
	
	protected void doNegativeClick() {
		confirmDialogListener.onCancelClick();
		this.dismiss();
	}
	
	protected void doPositiveClick() {
		// OK does nothing while a listing runs, so no transfer is queued and the listener is not
		// called.
		if(isListing) {
		return;
		}
		if(!nodeManager.isRoot()) {
			this.dismiss();
			DiskSelectDlg.show();
		}
		// Each source node gets its own transfer item from nodeManager to currentNode; with three
		// selected nodes, three items are added.
		for(Node node : sourceNodes) {
			App.transferItems.add(TransferItemFactory.create(nodeManager, node, this.currentNode));
		}
		confirmDialogListener.onOkClick();
		this.dismiss();
	}
	
	private void cancelUpdateList() {
		if (asyncUpdateList != null) {
			// cancel(true) may interrupt the background listing; nulling the field lets onResume
			// tell a cancelled listing from a running one.
			asyncUpdateList.cancel(true);
			asyncUpdateList = null;
		}
	}
	
	private void startUpdateList() {
		// Cancelling first keeps one listing at a time, so an older listing's result cannot
		// overwrite the folder just opened.
		cancelUpdateList();
		asyncUpdateList = new AsyncUpdateList();
		asyncUpdateList.execute();
	}
	
	private class AsyncUpdateList extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			nodes = nodeManager.list(currentNode.getPath());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			final ArrayList<Node> nodeFolders = new ArrayList<Node>();
			// Below the root the back entry goes first and OK is enabled. At the root, OK is
			// disabled only for App.wifiRootPath or "/storage/"; any other root path leaves the
			// button as it was.
			if(!nodeManager.isRoot()) {
				nodeFolders.add(0, nodeManager.createBackNode());
				((AlertDialog)DiskSelectDlg).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			} else {
				if(currentNode.getPath().equals(App.wifiRootPath) || currentNode.getPath().equals("/storage/")) {
					((AlertDialog)DiskSelectDlg).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}
			
			// Files are dropped: listing [Folder a, file b] below the root gives [back, a].
			for(Node node : nodes) {
				if(node instanceof Folder)
					nodeFolders.add(node);
			}
			viewLoading.setVisibility(View.GONE);
			loadingAnimation.stop();
			// A fresh adapter is set rather than the old one refilled, so later clicks read
			// positions from the list on screen.
			nodeAdapter = new NodeAdapter(nodeFolders);
			viewNodes.setAdapter(nodeAdapter);
			isListing = false;
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {			
			viewLoading.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			isListing = true;
			
			nodeAdapter.clearItem();
			nodeAdapter.notifyDataSetChanged();
			getDialog().setTitle(App.instance().getString(R.string.dialog_destination_folder) + currentNode.getPath());
			
			super.onPreExecute();
		}
	}
}
