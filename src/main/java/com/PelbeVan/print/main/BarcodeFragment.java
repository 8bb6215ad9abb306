package com.PelbeVan.print.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.EditorContentHelper;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.BarcodeUtils;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.ToastUtil;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_barcode_fragment)
public class BarcodeFragment extends BaseFragment {

	private EditText barcodeInput1;//条码1
	private EditText barcodeInput2; //条码2
	private ImageView createButton1; //生成 1
	private ImageView createButton2; //生成 2
	private ImageView barcodeImage1; //条码
	private ImageView barcodeImage2; //条码
	private TextView copyButton1, copyButton2;
	private TextView previewButton1, previewButton2;
	private TextView insertButton1, insertButton2;

	private LinearLayout barcode1Layout;
	private LinearLayout barcode2Layout;


	/**
	 * Row actions pass 1 or 2 to the shared copy, preview and insert methods; only generation has
	 * a separate method per row.
	 */
	private View.OnClickListener clickListener= new View.OnClickListener(){
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
				case R.id.create1: //生成 1
					generateBarcode1();
					break;
 				case R.id.create2: //生成 2
					generateBarcode2();
					break;

				case R.id.copy1: //复制 1
					copyBarcode(1);
					break;
				case R.id.copy2: //复制 2
					copyBarcode(2);
					break;
				case R.id.preview1: //预览 1
					previewBarcode(1);
					break;
				case R.id.preview2: //预览 2
					previewBarcode(2);
					break;

				case R.id.insertList1: //插入 1
					addToPrintList(1);
					break;

				case R.id.insertList2: //插入 2
					addToPrintList(2);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutResId(R.layout.editor_barcode_fragment);
	}
 
	 /**
	 * 视图初始化
	 */
   @Override
   public void initViews(){
	   barcodeInput1 = (EditText) findView(R.id.barcode1);
	   barcodeInput2 = (EditText) findView(R.id.barcode2);

	   createButton1 = (ImageView) findView(R.id.create1);
	   createButton1.setOnClickListener(clickListener);
 		createButton2 = (ImageView) findView(R.id.create2);
 		createButton2.setOnClickListener(clickListener);

	   barcodeImage1 = (ImageView) findView(R.id.barcodeImage1);
 	   barcodeImage2 = (ImageView) findView(R.id.barcodeImage2);

	   copyButton1 = (TextView) findView(R.id.copy1);
	   copyButton1.setOnClickListener(clickListener);
	   previewButton1 = (TextView) findView(R.id.preview1);
	   previewButton1.setOnClickListener(clickListener);
	   insertButton1 = (TextView) findView(R.id.insertList1);
	   insertButton1.setOnClickListener(clickListener);

	   copyButton2 = (TextView) findView(R.id.copy2);
	   copyButton2.setOnClickListener(clickListener);
	   previewButton2 = (TextView) findView(R.id.preview2);
	   previewButton2.setOnClickListener(clickListener);
	   insertButton2 = (TextView) findView(R.id.insertList2);
	   insertButton2.setOnClickListener(clickListener);

	   barcode1Layout = (LinearLayout) findView(R.id.barcode1Layout);
	   barcode2Layout = (LinearLayout) findView(R.id.barcode2Layout);

   }

	/**
	 * 生成1
	 */
	private void generateBarcode1(){
		String _str = barcodeInput1.getText().toString();
 		// An empty input returns before any bitmap or file is made, so the previous image and path
 		// stay.
 		if(_str==null || _str.length()==0){
			return;
		}

	   Bitmap _bitmap = BarcodeUtils.createBarcode(appContext, _str, 480, 120, true);
	   barcodeImage1.setImageBitmap(_bitmap);
	   barcodePath1 = saveBitmapToFile(_bitmap,"barcode1");

		// Margins are reset to zero and the size to wrap-content, so the row fits the new image.
		LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_layoutParams.setMargins(0, 0, 0, 0);
		barcode1Layout.setLayoutParams(_layoutParams);
 
	   // Hides the soft keyboard left open by typing into the input.
	   BaseActivity.hideKeyboard(getActivity());
	   ToastUtil.show(appContext,"条码已生成", Toast.LENGTH_SHORT); 
   }

	/**
	 * 生成2
	 */
	private void generateBarcode2(){

		try {

			String _str = barcodeInput2.getText().toString();
   			if(_str==null || _str.length()==0){
				return;
			}
			// If encoding throws WriterException, nothing after this line runs: the image, saved
			// path and layout keep their previous state, and a failure toast is shown.
			Bitmap _bitmap = BarcodeUtils.encodeQrCode(_str, 280);

			barcodeImage2.setImageBitmap(_bitmap);
			barcodePath2 = saveBitmapToFile(_bitmap,"barcode2");
			LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			_layoutParams.setMargins(0, 0, 0, 0);
			barcode2Layout.setLayoutParams(_layoutParams);

			ToastUtil.show(appContext,"二维码已生成", Toast.LENGTH_SHORT);
			BaseActivity.hideKeyboard(getActivity());
		}catch (WriterException e){
			e.printStackTrace();
			ToastUtil.show(appContext,"二维码创建失败", Toast.LENGTH_SHORT);
		}

	}


	/***
	 * 复制
	 * @param which 第几行
 	 */
 	private void copyBarcode(int which ){
		// Only 1 and 2 pick a saved path; a row not yet generated has a null path and returns
		// without the toast.
		String _path = "";
		if(which==1){
			_path = barcodePath1;
			if(_path==null){
				return;
			}
		}else if(which==2){
			_path = barcodePath2;
			if(_path==null){
				return;
			}
		}
		// The copy is only the file path handed to TextEditorFragment; the image file itself is
		// not duplicated.
		TextEditorFragment.setImagePath(_path);
		ToastUtil.show(appContext, "条码已复制", Toast.LENGTH_LONG);
 	}

	//存储本地路径
	private String barcodePath1;
	private String barcodePath2;
	public static String saveBitmapToFile(Bitmap bitmap,String name){
		String _filePath = EditorContentHelper.saveBitmapTo(bitmap, Environment
				.getExternalStorageDirectory() + "/download/image/", System
				.currentTimeMillis() + "_"+name);
		return "file://" + _filePath;
	}
	
	/***
	 * 预览
	 * @param which 第几行
	 */
	private void previewBarcode(int which ){
		String path = "";
		if(which==1){
			path = barcodePath1;
			if(path==null){
				return;
			}
		}else if(which==2){
			path = barcodePath2;
			if(path==null){
				return;
			}
		}

		// The entity list is handed over through a static setter before the activity starts,
		// rather than as an intent extra.
		Intent _intent = new Intent(appContext, PrinterPreviewActivity.class);
		List<PrintEntity> _printEntities = new ArrayList<PrintEntity>();
			PrintEntity _printEntity = new PrintEntity();
			// Type 1 is the same entity type that addToPrintList uses for these image paths.
			_printEntity.setPrintEntityType(1);
			_printEntity.setImagePath(path);
		_printEntities.add(_printEntity);
 		PrinterPreviewActivity.setPreviewEntities(_printEntities);
 		startActivity(_intent);
	}

	/**
 	 * 插入打印队列
	 * @param which 第几行
	 */
	private void addToPrintList(int which ){
		String path = "";
		if(which==1){
			path = barcodePath1;
			if(path==null){
				return;
			}
		}else if(which==2){
			path = barcodePath2;
			if(path==null){
				return;
			}
		}
		PrintEntity _printEntity = new PrintEntity();
		_printEntity.setPrintEntityType(1);
		_printEntity.setImagePath(path);
		// The queue screen opens only when enqueueEntity returns true; otherwise the fragment
		// stays where it is.
		if(PrinterLinkedListActivity.enqueueEntity(_printEntity, appContext)) {
			Intent _intent = new Intent(appContext, PrinterLinkedListActivity.class);
			startActivity(_intent);
		}

	}

}
