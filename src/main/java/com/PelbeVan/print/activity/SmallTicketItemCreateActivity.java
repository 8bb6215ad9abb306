/*
 * Lets the logged-in user keep a product list of name and unit-price entries, and pick entries
 * from it to send back to the screen that opened it. Items are read from the local
 * SmallTicketItemDao cache. Saves, deletes and full syncs call SmallTicketService on a new thread,
 * which posts a Message to handler; handleMessage then dispatches on the what code to the matching
 * success step. Saved and updated items are written to the cache only after the service succeeds,
 * and the list is then reloaded. The same item list feeds both the swipe list and the name field's
 * drop-down suggestions.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.ProductLibraryAdapter;
import com.PelbeVan.print.adapter.PullDownListAdapter;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.dao.SmallTicketItemDao;
import com.PelbeVan.print.service2.SmallTicketService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.core.BaseActivity;
import com.google.gson.Gson;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 小票打印 -> 添加小票项目
public class SmallTicketItemCreateActivity extends BaseActivity {

	/**
	 * saveItem refuses to save when the user's cached item count is above this value.
	 */
	private final int maxItemCount = 1000;
	private final int defaultLimit = 20;

	private SmallTicketItemDao smallTicketCache;
	private User currentUser;

	private SmallTicketService smallTicketService;

	private ImageView titleImage;
	private TextView backView;
	private SwipeMenuListView listView;
	private ProductLibraryAdapter itemAdapter;

	private PullDownListAdapter nameAdapter;
	private AutoCompleteTextView nameInput;
	private EditText unitPriceInput;
	private Button saveButton;
	private Button syncButton;
	private Button returnDataButton;
	private Button setTopButton;

	/**
	 * Set just before the watcher restores the old text itself. The afterTextChanged call that
	 * this setText triggers is then skipped once, instead of being checked again.
	 */
	private boolean suppressPriceWatcher = false;
	/**
	 * Text of the price field captured in beforeTextChanged. It is put back when an edit breaks
	 * the price rules.
	 */
	private String previousPrice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_ticket_item_create);

		// loadItems reads the cache and currentUser, so both are set before it runs at the end of
		// onCreate.
		smallTicketCache = new SmallTicketItemDao(this.context);

		PrintPreferences pref = new PrintPreferences(this.context);
		currentUser = pref.getLoginUserInfo();

		smallTicketService = new SmallTicketService(this.context);

		initViews();
		loadItems();
	}

	private void initViews() {

		titleImage = (ImageView) this.findViewById(R.id.titleImage);
		titleImage.setImageResource(R.drawable.title_product_library);

		backView = (TextView) this.findViewById(R.id.back);
		backView.setOnClickListener(buttonClickListener);

		listView = (SwipeMenuListView) this.findViewById(R.id.listView);
		// The adapter starts with no items; loadItems or a finished sync fills it.
		itemAdapter = new ProductLibraryAdapter(this.context, null, listView);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		listView.setOnMenuItemClickListener(menuItemClickListener);
		listView.setOnItemClickListener(itemClickListener);

		nameInput = (AutoCompleteTextView) findViewById(R.id.name);
		nameAdapter = new PullDownListAdapter(this.context,
				new ArrayList<SmallTicketItem>());
		nameInput.setAdapter(nameAdapter);
		nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a suggestion copies the stored name and price into the inputs and moves
				// the cursor to the end of the name.
				SmallTicketItem item = (SmallTicketItem) parent
						.getItemAtPosition(position);
				nameInput.setText(item.getEdit1());
				unitPriceInput.setText(item.getEdit2());
				nameInput.setSelection(nameInput.length());
			}
		});
		nameAdapter
				.setOnItemCheckedListener(new PullDownListAdapter.OnItemCheckedListener<SmallTicketItem>() {
					@Override
					public void onItemChecked(SmallTicketItem item) {
						// Checking a row in the drop-down marks the same item as selected in the
						// main list, so returnSelection and toggleTop count it.
						itemAdapter.selectItem(item);
						nameInput.dismissDropDown();
						showToast("已勾选 "+item.getEdit1());
					}
				});

		unitPriceInput = (EditText) this.findViewById(R.id.unitPrice);
		unitPriceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, so previousPrice always holds the last text that passed
				// the checks below, or the text set by code.
				previousPrice = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				// This change came from the watcher's own setText, so it is accepted without
				// checks and the flag is cleared.
				if (suppressPriceWatcher) {
					suppressPriceWatcher = false;
					return;
				}

				String price = s.toString();
				// A lone "." is read as "0." so that parseDouble gets a number; the field itself
				// still shows ".".
				if (".".equals(price)) {
					price = "0.";
				}

				// Rejects values above 999.99. For example, typing "0" after "100" gives "1000",
				// so the field goes back to "100".
				if (price.length() > 0
						&& Double.parseDouble(price) > 999.99) {
					suppressPriceWatcher = true;
					unitPriceInput.setText(previousPrice);
					unitPriceInput.setSelection(unitPriceInput.length());
					return;
				}

				// Counts the digits after the point. For "12.345": length 6, minus index 2, minus
				// 1, gives 3, which is more than 2, so the text goes back to "12.34".
				if (price.indexOf(".") >= 0
						&& price.length() - price.indexOf(".") - 1> 2) {
					suppressPriceWatcher = true;
					unitPriceInput.setText(previousPrice);
					unitPriceInput.setSelection(unitPriceInput.length());
					return;
				}
			}
		});

		saveButton = (Button) this.findViewById(R.id.save);
		saveButton.setOnClickListener(buttonClickListener);

		syncButton = (Button) this.findViewById(R.id.synchronous);
		syncButton.setOnClickListener(buttonClickListener);
		
		returnDataButton = (Button) this.findViewById(R.id.returnData);
		returnDataButton.setOnClickListener(buttonClickListener);
		
		setTopButton = (Button) this.findViewById(R.id.setTop);
		setTopButton.setOnClickListener(buttonClickListener);
	}
	
	private void loadItems() {
		// Pinned items are put first, then the normal ones. When both lists are empty, a sync from
		// the service fills the cache instead.
		List<SmallTicketItem> data = smallTicketCache.listNormalItems(currentUser.getId());
		List<SmallTicketItem> topList = smallTicketCache.listTopItems(currentUser.getId());
		if (data.size() <= 0 && topList.size() <= 0) {
			syncData();
			return;
		}
		if(topList.size() > 0) {
			data.addAll(0, topList);
		}
		itemAdapter.setItems(data);
		nameAdapter.setItems(data);
	}
	
	private void saveItem() {
		int count = smallTicketCache.countItems(currentUser.getId());
		if (count > maxItemCount) {
			showMessage("产品库已满,请删除部分再保存");
			return;
		}

		String name = nameInput.getText().toString();
		String unitPrice = unitPriceInput.getText().toString();
		// The watcher accepts a lone "." and reads it as "0."; the save does the same.
		if (".".equals(unitPrice)) {
			unitPrice = "0.";
		}

		if (isEmpty(name)) {
			showMessage("请输入品名");
			nameInput.requestFocus();
			return;
		}

		if (isEmpty(unitPrice)) {
			showMessage("请输入单价");
			unitPriceInput.requestFocus();
			return;
		}

		// The name is the key. An existing item with the same name for this user gets the new
		// price instead of a second entry. A new item gets data ID -1, which saveInBackground
		// reads to choose saveCode over updateCode.
		SmallTicketItem item = smallTicketCache.findItemByUserAndName(
				currentUser.getId(), name);
		if (item == null) {
			SmallTicketItem newItem = new SmallTicketItem();
			newItem.setDataID(-1);
			newItem.setUserID(currentUser.getId());
			newItem.setEdit1(name);
			// The price is stored with two decimals. For example, "0." becomes "0.00" and "5.5"
			// becomes "5.50".
			newItem.setEdit2(priceFormat.format(Double
					.parseDouble(unitPrice)));
			saveInBackground(newItem);
		} else {
			item.setEdit1(name);
			item.setEdit2(priceFormat.format(Double
					.parseDouble(unitPrice)));
			saveInBackground(item);
		}
	}
	
	private void onSaveSuccess(SmallTicketItem item) {
		// Stores the item that the service returned, not the one built in saveItem. It then
		// reloads, so the item shows in both adapters.
		smallTicketCache.insertItem(item);
		loadItems();
		showMessage("已保存");
		clearInputs();
	}
	
	private void onUpdateSuccess(SmallTicketItem item) {
		smallTicketCache.updateItem(item);
		loadItems();
		showMessage("已更新");
		clearInputs();
	}

	private void clearInputs() {
		nameInput.setText("");
		unitPriceInput.setText("");
		nameInput.requestFocus();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hideSoftInput(this);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	//================================ button click listener ======================
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.synchronous:
				syncData();
				break;
			case R.id.setTop:
				toggleTop();
				break;
			case R.id.returnData:
				returnSelection();
				break;
			case R.id.save:
				saveItem();
				break;
			default:
				break;
			}
		}
	};

    /**
     * Selected items go back to the caller as a JSON array under "selectData" with RESULT_OK. With
     * none selected, the screen closes without setting a result.
     */
    private void returnSelection() {
    	List<SmallTicketItem> items = itemAdapter.getSelectedItems();
    	if(items.size() > 0) {
    		Intent resultIntent = new Intent();
			resultIntent.putExtra("selectData", new Gson().toJson(items));
            setResult(Activity.RESULT_OK, resultIntent);
    	}
    	finish();
    }
    
    //================================ async task ================
    private void saveInBackground(final SmallTicketItem item) {
    	showProgressDialog("正在保存, 请稍后...", false);
    	new Thread() {
    		@Override
			public void run() {
    			// A data ID of -1 marks an item the service has not stored yet. The code chosen
    			// here decides whether handleMessage inserts or updates the cache.
    			int what = item.getDataID() == -1 ? saveCode : updateCode;
				ResultDesc result = smallTicketService.saveProduct(item);
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = what;
				handler.sendMessage(msg);
			}
    	}.start();
    }
    
    private void syncData() {
    	showProgressDialog("正在同步数据, 请稍后...", false);
    	new Thread() {
    		@Override
			public void run() {
    			SmallTicketItem item = new SmallTicketItem();
    			item.setUserID(currentUser.getId());
				ResultDesc result = smallTicketService.getProductList(item);
				// On success, the user's cached items are deleted and replaced with the service's
				// list. The message then carries only the normal items read back from the cache.
				// On failure, the result is passed on unchanged.
				if(result.isSuccess()) {
					List<SmallTicketItem> list = (List<SmallTicketItem>) result.getData();
					smallTicketCache.deleteItemsByUserId(currentUser.getId());
					smallTicketCache.insertItems(list);
					List<SmallTicketItem> data = smallTicketCache.listNormalItems(currentUser.getId());
					result.setData(data);
				}
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = syncCode;
				handler.sendMessage(msg);
			}
    	}.start();
    }
    
    /**
     * Only the service delete runs here; the cache row is removed in handleMessage, and only after
     * the service succeeds.
     */
    private void deleteItem(final SmallTicketItem item, final int position) {
    	showProgressDialog("正在删除数据, 请稍后...", false);
    	new Thread() {
    		@Override
			public void run() {
				ResultDesc result = smallTicketService.deleteProductById(item);
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = deleteCode;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
    	}.start();
    }

    /**
     * The what codes that tie each worker thread's message to its branch in handleMessage.
     */
    private final int saveCode = 0x01;
	private final int updateCode = 0x02;
	private final int deleteCode = 0x03;
	private final int syncCode = 0x04;
    @Override
    public void handleMessage(Message msg) {
    	// Any failed result shows its description and stops here, so the cache is neither written
    	// nor reloaded for it.
    	ResultDesc result = (ResultDesc) msg.obj;
    	dismissProgressDialog();
    	if(!result.isSuccess()) {
    		showMessage(result.getDesc());
    		return;
    	}
    	switch(msg.what) {
    		case saveCode :
    			onSaveSuccess((SmallTicketItem) result.getData());
    			break;
    		case updateCode :
    			onUpdateSuccess((SmallTicketItem) result.getData());
    			break;
    		case syncCode :
    			List<SmallTicketItem> data = (List<SmallTicketItem>) result.getData();
    			itemAdapter.setItems(data);
    			nameAdapter.setItems(data);
    			showMessage("同步成功");
    			break;
    		case deleteCode :
    			SmallTicketItem item = (SmallTicketItem) result.getData();
    			// Removes the cache row by the id of the item the service returned, then reloads
    			// the list.
    			smallTicketCache.deleteItems(""+item.getId());
    			loadItems();
    			showToast("删除成功");
    			break;
    	}
    }

	// ================================= swipe menu listener =================
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Any menu button on a swiped row deletes that row's item.
			SmallTicketItem item = (SmallTicketItem) itemAdapter.getItem(position);
			deleteItem(item, position);
		}
	};

	// ================================= list item click listener =================
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a row loads it into the inputs for editing. Saving with the same name then
			// updates that item.
			SmallTicketItem item = (SmallTicketItem) parent
					.getItemAtPosition(position);
			nameInput.setText(item.getEdit1());
			unitPriceInput.setText(item.getEdit2());
			unitPriceInput.requestFocus();
			unitPriceInput.setSelection(unitPriceInput.length());
		}
	};
	
	//============================ util =======================
	DecimalFormat priceFormat = new DecimalFormat("0.00");
	
	/**
	 * Pins or unpins exactly one selected item; pinning stamps the current time on it. Only the
	 * local cache is updated; loadItems then lists pinned items first.
	 */
	private void toggleTop() {
		List<SmallTicketItem> selectedList = itemAdapter.getSelectedItems();
		if (selectedList.size() == 0 || selectedList.size() > 1) {
			showToast("请选择一个");
			return;
		}
		
		String tip = "";
		SmallTicketItem si = selectedList.get(0);
		if(si.getTop() == 0) {
			si.setTop(1);
			si.setDate(getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			tip = "已置顶";
		} else {
			si.setTop(0);
			tip = "已取消";
		}
		smallTicketCache.updateItem(si);
		showToast(tip);
		loadItems();
	}
}
