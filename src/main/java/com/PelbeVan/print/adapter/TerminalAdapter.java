/*
 * Lists bound printer terminals, each row showing a name, bind and line status, and one or two
 * formatted terminal IDs taken from a comma-separated string. An unbind button on each row reports
 * its terminal to the OnUnbindListener set through setOnUnbindListener. removeTerminal then drops
 * that terminal from the shared list and refreshes.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.TerminalVo;

import java.util.List;

public class TerminalAdapter extends ArrayAdapter<TerminalVo> {
	protected LayoutInflater inflater;

	public interface OnUnbindListener {
		void onUnbind(TerminalVo terminal);
	}

	private OnUnbindListener listener;

	private List<TerminalVo> terminals;

	public TerminalAdapter(Context context, List<TerminalVo> terminals) {
		// The same list is kept in terminals; getView and removeTerminal work on it directly.
		super(context, R.layout.device_item, terminals);
		this.terminals = terminals;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Splits the ID into two-character groups joined by separator: "A1B2C3" with ":" gives
	 * "A1:B2:C3". An odd length, an empty string or a null ID throws inside the try, and the input
	 * is returned unchanged.
	 */
	public static String formatTerminalId(String terminalId, String separator) {
		try {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < terminalId.length(); i += 2) {
				sb.append(terminalId.charAt(i));
				sb.append(terminalId.charAt(i + 1));
				sb.append(separator);
			}
			// Removes the separator appended after the last pair.
			sb.deleteCharAt(sb.length() - 1);

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return terminalId;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_printer_binding, parent, false);
		}

		final TerminalVo terminal = terminals.get(position);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView address1 = (TextView) convertView.findViewById(R.id.address1);
		TextView address2 = (TextView) convertView.findViewById(R.id.address2);
		TextView status = (TextView) convertView.findViewById(R.id.status);
		TextView lineStatus = (TextView) convertView.findViewById(R.id.lineStatus);
		TextView unbind = (TextView) convertView.findViewById(R.id.unBinding);

		// The listener is read when the button is clicked, not when the row is bound, so it can be
		// set after the adapter is attached.
		unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUnbind(terminal);
			}
		});

		String bindStatus = "";
		// Only 0 and 1 have labels; other values leave the status text empty.
		switch (terminal.getBindStatus()) {
			case 0:
				bindStatus = "已绑定(打印机未绑定云端)";
				break;
			case 1:
				bindStatus = "已绑定";
				break;
		}
		status.setText(bindStatus);
		lineStatus.setText(getLineStatusText(terminal.getLineStatus().intValue()));
		name.setText(terminal.getDeviceName());

		String[] ids = terminal.getTerminalIds().split(",");
		// With two or more IDs only the first two are shown, the first with colons and the second
		// with dashes; a single ID hides the second line.
		if (ids.length > 1) {
			address1.setText(formatTerminalId(ids[0], ":"));
			address2.setText(formatTerminalId(ids[1], "-"));
			address2.setVisibility(View.VISIBLE);
		} else {
			address1.setText(formatTerminalId(ids[0], ":"));
			address2.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setOnUnbindListener(OnUnbindListener listener) {
		this.listener = listener;
	}

	/**
	 * Stops at the first entry with a matching id and notifies even if nothing was removed.
	 */
	public void removeTerminal(TerminalVo terminal) {
		for (int i = 0; i < terminals.size(); i++) {
			TerminalVo temp = terminals.get(i);
			if (temp.getId() == terminal.getId()) {
				terminals.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Codes 5, 3 and 1 name the connection type; every other code, including 0, shows the offline
	 * label.
	 */
	private String getLineStatusText(int status) {
		String lineStatus = "";

		switch (status) {
			case 5:
				lineStatus = "GPRS在线";
				break;
			case 3:
				lineStatus = "WIFI在线";
				break;
			case 1:
				lineStatus = "WIFI/GPRS在线";
				break;
			default:
				lineStatus = "离线";
				break;
		}

		return lineStatus;
	}
}
