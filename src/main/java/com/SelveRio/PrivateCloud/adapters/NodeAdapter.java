/*
 * Feeds a list view with Node objects that are their own row views, so getView hands back the node
 * itself instead of inflating or reusing a row. For image files on the WebDAV mount, it also asks
 * ImageLoaderManager to fill the node's icon from a thumbnail URL on App.wifiHost. The other
 * methods read or change the shared list: counting and collecting selected nodes, clearing it, and
 * switching every node's edit mode.
 */
package com.SelveRio.PrivateCloud.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.factories.NodeManagerFactory;
import com.SelveRio.PrivateCloud.items.ImageFile;
import com.SelveRio.PrivateCloud.items.Node;
import com.SelveRio.PrivateCloud.managers.ImageLoaderManager;
import com.SelveRio.PrivateCloud.managers.WebdavNodeManager;

import java.util.ArrayList;

public class NodeAdapter extends BaseAdapter {

	//***********************************************************
    // 宣告全域區資料
    //***********************************************************
	private ArrayList<Node> nodes;
	private ImageLoaderManager imageLoader;
	private WebdavNodeManager manager;

	//***********************************************************
    // 始化 nodeAdapter 內容
    //***********************************************************
	public NodeAdapter( ArrayList<Node> nodes ) {
		// The caller's list is kept by reference, not copied, so clearItem empties the caller's
		// list too, and later changes to that list show up here.
		this.nodes = nodes;
		imageLoader = new ImageLoaderManager(App.instance().getApplicationContext());
		manager = (WebdavNodeManager) NodeManagerFactory.create(App.WEBDAV);
	}

	//***********************************************************
    //清除所有資料
    //***********************************************************
	public void clearItem() {
		// notifyDataSetChanged is not called here, so the list view refreshes only when the caller
		// triggers it.
		nodes.clear();		
	}

	//***********************************************************
    //取得資料數量
    //***********************************************************
	@Override
	public int getCount() {
		return nodes.size();
	}

	//***********************************************************
    //取得某個位置資料item
    //***********************************************************
	@Override
	public Node getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	//***********************************************************
    //取得已選取的數量
    //***********************************************************
	public int getSelectedCount() {
		int count = 0;
		for (Node node : nodes) {
			// Example: three nodes with only the middle one selected add 0 + 1 + 0, giving 1.
			count += node.isSelected() ? 1 : 0;
		}

		return count;
	}

	//***********************************************************
    //取得已選取的項目
    //***********************************************************
	public ArrayList<Node> getSelectedItem() {
		ArrayList<Node> selectedItems = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isSelected()) {
				selectedItems.add(node);
			}
		}
		
		return selectedItems;
	}

	//***********************************************************
    // 取得目前檔名的ViewItem
    //***********************************************************
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		    // Each Node is itself the row view, so convertView is never reused. Thumbnails are
		    // requested only for image files when App.currentMount is App.WEBDAV.
		    Node node = nodes.get(position);
		    if( node instanceof ImageFile && App.currentMount == App.WEBDAV ) {
		      // Every occurrence of "/webdav" is removed from the encoded path, which then becomes
		      // the tail of the thumbnail request's query string.
		      String absPath = manager.encodePath( node.getPath() ).replace("/webdav", "");
		      String path = App.wifiHost + "/cgi-bin/WiFiEnum.cgi?TrendTecWiFi&cmd_get_thumbnail&" + absPath;
		      App.d("getThumbnail:" + path);
		      imageLoader.DisplayImage(path, node.getIconView());
		    }				
		  return node;

	}

	//***********************************************************
    //設定所有項目的編輯模式
    //***********************************************************
	public void setEditMode( boolean mode ) {
		for (Node node : nodes) {
			node.setEditMode(mode);
		}
	}

}
