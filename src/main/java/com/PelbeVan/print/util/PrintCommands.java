/*
 * Turns print data into ESC/POS byte sequences with the gprinter EscCommand builder and sends them
 * to the PrinterInstance held by MainActivity. buildPrintCommand picks either a raster image or
 * the ticket layout from buildTicketCommand. sendCommand, sendWithFeedLines and sendBytes check
 * the connection, then queue a SendTask on one shared single-thread executor, so jobs reach the
 * printer one at a time in submission order. Feed and cutter behaviour comes from SettingsActivity
 * preferences. readPrinterIntWithTimeout is the synchronous path: it blocks the caller while
 * polling the printer for a reply.
 */
package com.PelbeVan.print.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.main.MainActivity;
import com.android.print.sdk.PrinterInstance;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.mivonia.base.core.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;

/**
 * ESC指令构建类, 用于创建各种小票格式, 并调用打印方法打印.
 * 依赖esc sdk.
 */
public class PrintCommands {
	/**
	 * Default wait of 30 000 ms, used by readPrinterIntResponse.
	 */
	public static final long TIMEOUT_MS = 1000 * 30;
	/**
	 * Shared by every send method and built once in the static block below.
	 */
	private static ExecutorService executor;

	 /**
	  * These are instance fields, so each PrintCommands created in sendCommand or sendBytes to
	  * host a SendTask also builds these options and fetches the loader.
	  */
	 private DisplayImageOptions imageOptions = new
	 DisplayImageOptions.Builder()
	 .showImageOnLoading(R.drawable.ic_empty)
	 .showImageForEmptyUri(R.drawable.ic_empty)
	 .showImageOnFail(R.drawable.ic_error)
	 .bitmapConfig(Bitmap.Config.RGB_565).build();
	 private  ImageLoader imageLoader = ImageLoader.getInstance();

	static {
		BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(
				100);
		// One worker thread with a queue of 100, so tasks run strictly in order. With the default
		// rejection policy, a 101st waiting task makes execute throw RejectedExecutionException.
		// The keep-alive has no effect because core and maximum sizes are equal.
		executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
				blockingQueue);
	}

	/**
	 * disable a view and enable it again after 5 seconds.
	 */
	public static void disableViewTemporarily(Handler mHandler,
			final View view) {
		// The Runnable is posted to mHandler, so re-enabling happens on that handler's thread
		// after 5000 ms.
		view.setEnabled(false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 5000);
	}

	/**
	 * 发送一个空的用户命令
	 */
	public static void sendEmptyCommand() {
		EscCommand esc = new EscCommand();
		esc.addUserCommand(new byte[] {});
		sendCommand(esc);
	}

	/**
	 * 发送ESC指令，并更具stting配置发送附加数据，发送纸走纸命令， 或者走纸到撕纸位置等
	 * 
	 * @param command
	 */
	public static void sendWithFeedLines(EscCommand command) {
		// 根据设置发送额外内容，走纸走到切纸位置等
		try {
			// Cutter mode appends two blank lines and a user command. Otherwise the configured
			// count of line feeds is appended: 3 gives three CRLFs, and 0 or less adds nothing.
			boolean isKeyCutter = SettingsActivity
					.isKeyCutter(MainActivity.appContext);
			if (isKeyCutter) {
				command.addText("\r\n\r\n");
				command.addUserCommand(new byte[] {});
			} else {
				int line = SettingsActivity
						.getKeyCutterLine(MainActivity.appContext);
				if (line > 0) {
					for (int i = 0; i < line; ++i) {
						command.addText("\r\n");
					}
				}
			}
		} catch (Exception ex) {
		}
		// Any failure while reading settings is swallowed, and the command is still sent without
		// the extra feed.
		sendCommand(command);
	}

	public static void sendCommand(EscCommand command) {
		PrinterInstance mPrinter = MainActivity.getPrinterInstance();
		// If the printer is not connected or there is no instance, the command is dropped
		// silently; nothing is queued or reported.
		if (!MainActivity.isPrinterConnected() || mPrinter == null) {
			return;
		}
		// SendTask is an inner class, so an outer PrintCommands instance is needed to create it.
		executor.execute(new PrintCommands().new SendTask(command));
	}

	public static void sendBytes(byte[] bytes) {
		PrinterInstance mPrinter = MainActivity.getPrinterInstance();
		if (!MainActivity.isPrinterConnected() || mPrinter == null) {
			return;
		}
		executor.execute(new PrintCommands().new SendTask(bytes));
	}

	private class SendTask implements Runnable {
		private byte[] bytes;

		public SendTask(EscCommand command) {
			Vector<Byte> datas = command.getCommand();
			// The Vector is copied into a primitive array here, on the caller's thread, so changes
			// made to the EscCommand after sendCommand returns are not sent.
			Byte[] boxedBytes = datas.toArray(new Byte[datas.size()]);
			bytes = ArrayUtils.toPrimitive(boxedBytes);
		}

		public SendTask(byte[] bytes) {
			// Keeps the caller's array itself, so that array must not be changed until the task
			// has run.
			this.bytes = bytes;
		}

		@Override
		public void run() {
			try {
				// The printer is looked up again at run time. If it has gone away, the resulting
				// exception is caught and only printed, and the job is lost.
				PrinterInstance mPrinter = MainActivity.getPrinterInstance();
				mPrinter.sendByteData(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 构建小票的数据方法
	 * 
	 * @return
	 */
	public static EscCommand buildTicketCommand(SmallTicket smallTicket) {
		// Layout order: initialise, centred top text, logo, big title in its own print mode, then
		// left-aligned plain subtitle, a 32-dash rule and head. After that come the item table,
		// another rule, total, tail, a centred CODE128 barcode, remarks, the optional date and a
		// closing star line. Each optional text block is emitted only when it passes
		// BaseActivity.allNotBlank.
		EscCommand esc = new EscCommand();
		esc.addInitializePrinter();
		esc.addText("\r\n");

		// 顶部标题
		esc.addSelectJustification(JUSTIFICATION.CENTER);
		if (BaseActivity.allNotBlank(smallTicket.getTopEditor())) {
			esc.addText("");
			esc.addText(smallTicket.getTopEditor());
			esc.addText("");
			esc.addPrintAndLineFeed();
		}
		if (smallTicket.getLogoBitmap() != null) {
			esc.addText("\r\n");
			Bitmap bitmap = smallTicket.getLogoBitmap();
			// The logo is sent as a raster image at its own pixel width.
			esc.addRastBitImage(bitmap, bitmap.getWidth(), 0);
			esc.addPrintAndLineFeed();
		}
		if (BaseActivity.allNotBlank(smallTicket.getBigTitle())) {

			esc.addPrintAndLineFeed();
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.ON, ENABLE.OFF);
			esc.addText(smallTicket.getBigTitle());
			esc.addPrintAndLineFeed();
		}
		esc.addSelectJustification(JUSTIFICATION.LEFT);
		// Resets to plain FONTA with every flag off, so the title's mode does not carry into the
		// body.
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		esc.addPrintAndLineFeed();

		if (BaseActivity.allNotBlank(smallTicket.getSubtitle())) {
			esc.addText(smallTicket.getSubtitle());
			esc.addPrintAndLineFeed();
		}
		esc.addText("--------------------------------");
		esc.addPrintAndLineFeed();
		if (BaseActivity.allNotBlank(smallTicket.getHead())) {
			esc.addText(smallTicket.getHead());
			esc.addPrintAndLineFeed();
		}
		esc.addPrintAndLineFeed();

		List<SmallTicketItem> items = smallTicket.getItems();

		esc.addText("");
		// Header tab stops are 190, 255 and 315 dots; the item rows below use 190, 270 and 300.
		esc.addSetAbsolutePrintPosition((short) 190);
		esc.addText("");
		esc.addSetAbsolutePrintPosition((short) 255);
		esc.addText("");
		esc.addSetAbsolutePrintPosition((short) 315);
		esc.addText("");

		esc.addPrintAndLineFeed();

		// A null item list throws here; an empty list prints just the header line between the
		// rules.
		for (int i = 0; i < items.size(); i++) {
			SmallTicketItem item = items.get(i);
			// A row is printed only if all four fields pass allNotBlank; otherwise it is skipped
			// entirely rather than printed in part.
			if (BaseActivity.allNotBlank(item.getEdit1(), item.getEdit2(),
					item.getEdit3(), item.getEdit4())) {
				esc.addText(item.getEdit1());
				esc.addSetAbsolutePrintPosition((short) 190);
				esc.addText(item.getEdit2());
				esc.addSetAbsolutePrintPosition((short) 270);
				esc.addText(item.getEdit3());
				esc.addSetAbsolutePrintPosition((short) 300);
				esc.addText(item.getEdit4());
				esc.addPrintAndLineFeed();
			}
		}

		esc.addText("--------------------------------");
		esc.addPrintAndLineFeed();

		esc.addSelectJustification(JUSTIFICATION.LEFT);
		if (BaseActivity.allNotBlank(smallTicket.getTotal())) {
			// The total is printed in a different mode from the body, and the mode is reset again
			// right after.
			esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON,
					ENABLE.OFF, ENABLE.OFF);
			esc.addText(smallTicket.getTotal());
			esc.addPrintAndLineFeed();
		}
		esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF);
		if (BaseActivity.allNotBlank(smallTicket.getTail())) {
			esc.addText(smallTicket.getTail());
			esc.addPrintAndLineFeed();
		}

		// 打印条形码
		if (BaseActivity.allNotBlank(smallTicket.getBottom())) {
			esc.addPrintAndLineFeed();
			// The barcode is centred, 65 dots high, with its human-readable text below; the
			// CODE128 data comes from genCode128 over the bottom text.
			esc.addSelectJustification(JUSTIFICATION.CENTER);
			esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);
			esc.addSetBarcodeHeight((byte) 65);
			esc.addCODE128(esc.genCode128(smallTicket.getBottom()));
		}

		if (BaseActivity.allNotBlank(smallTicket.getBottonRemarks())) {
			esc.addSelectJustification(JUSTIFICATION.LEFT);
			esc.addPrintAndLineFeed();
			esc.addText(smallTicket.getBottonRemarks());
			esc.addText("\r\n");
		}

		// 打印日期
		if (smallTicket.isShowDate()) {
			// The date needs both the show flag and a non-null value. It is not passed through
			// allNotBlank, so a blank date still adds a line feed.
			if (smallTicket.getPrintDate() != null) {
				esc.addSelectJustification(JUSTIFICATION.CENTER);
				esc.addText("\r\n");
				esc.addText(smallTicket.getPrintDate());
			}
		}

		esc.addPrintAndLineFeed();
		// A closing row of 32 stars plus two CRLFs marks the end of the ticket.
		esc.addText("********************************");
		esc.addText("\r\n\r\n");
		return esc;
	}

	public static Bitmap createPrintBitmap(Bitmap logoBitmap) {
		// The canvas is fixed at PRINTER_WIDTH wide and 144 high; any part of the logo past those
		// edges is clipped.
		Bitmap btBitmap = Bitmap.createBitmap(BitmapUtils.PRINTER_WIDTH, 144, Bitmap.Config.ARGB_8888);  
        Canvas cv = new Canvas(btBitmap);  
        cv.drawColor(Color.WHITE);  
        // logo 以水平偏移 120 绘制在白底上
        cv.drawBitmap(logoBitmap, 120 , 0 , null);  
        // The save and restore pair encloses no drawing, so it leaves the bitmap unchanged.
        cv.save(Canvas.ALL_SAVE_FLAG);  
        cv.restore(); 
		return btBitmap;
	}

	/**
	 * 根据Entity数据，构造打印机可以识别的ESC指令.
	 * 
	 * @return ESC指令对象
	 */
	public static EscCommand buildPrintCommand(PrintEntity printEntity) {
		EscCommand esc = new EscCommand();
		// Types 0 and 1 share the image path and 2 builds a ticket; any other type returns an
		// EscCommand with nothing appended.
		switch (printEntity.getPrintEntityType()) {
		case 0:
		case 1:
			Bitmap printBitmap = printEntity.getImageBitmap();
			// Scaled to the printer width first, so the raster fits the paper before it is
			// centred.
			printBitmap = BitmapUtils.fitToPrinterWidth(printBitmap);
			esc.addSelectJustification(JUSTIFICATION.CENTER);
			esc.addRastBitImage(printBitmap, printBitmap.getWidth(), 0);
			break;
		case 2:
			esc = buildTicketCommand(printEntity.getSmallTicket());
			break;

		default:
			break;
		}

		return esc;
	}

	/**
	 * 读取打印机返回的数据并解析为整数，使用默认超时时间（30秒）
	 * 
	 * @return 解析出的整数, 未连接、超时或出错时为0
	 */
	public static int readPrinterIntResponse() {
		return readPrinterIntWithTimeout(TIMEOUT_MS);
	}

	/**
	 * Blocks the calling thread: a 100 ms initial sleep, then a poll every 50 ms until data
	 * arrives or timeoutMs runs out. So 30000 ms allows up to 600 reads, and 120 gives three polls
	 * (70, 20, -30).
	 */
	public static int readPrinterIntWithTimeout(long timeoutMs) {
		try {
			PrinterInstance mPrinter = MainActivity.getPrinterInstance();
			if (!MainActivity.isPrinterConnected() || mPrinter == null) {
				return 0;
			}
			byte[] data = null;
			Thread.sleep(100);
			// The printer is re-initialised and an empty byte array is sent before polling.
			mPrinter.init();
			mPrinter.sendByteData(new byte[] {});
			long timeout = timeoutMs;
			while (timeout > 0) {
				Thread.sleep(50);
				timeout -= 50;
				data = mPrinter.read();
				if (data != null) {
					break;
				}
				System.out.println("" + timeout);
			}
			if (data != null) {
				String repInfo = new String(data);
				System.out.println(repInfo);
				// Parse errors, interruptions and any other exception all return 0, just like no
				// reply or no connection, so callers cannot tell a real 0 from a failure.
				return Integer.parseInt(repInfo.split("")[1].trim());
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Unlike sendWithFeedLines, this builds and sends a standalone feed command. With the cutter
	 * off and a line count of 0 or less, nothing is sent at all.
	 */
	public static void sendFeedLines() {
		try {
			boolean isKeyCutter = SettingsActivity
					.isKeyCutter(MainActivity.appContext);
			if (isKeyCutter) {
				EscCommand command = new EscCommand();
				command.addText("\r\n\r\n");
				command.addUserCommand(new byte[] {});
				sendCommand(command);
			} else {
				int line = SettingsActivity
						.getKeyCutterLine(MainActivity.appContext);
				if (line > 0) {
					EscCommand command = new EscCommand();
					for (int i = 0; i < line; ++i) {
						command.addText("\r\n");
					}
					sendCommand(command);
				}
			}
		} catch (Exception ex) {
			System.out.println("");
			ex.printStackTrace();
		}
	}
}
