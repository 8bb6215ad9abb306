/*
 * Drives a test screen for a Bluetooth receipt printer. On resume it asks for Bluetooth to be
 * switched on if needed, lists paired devices and reconnects to the address saved from the last
 * successful connection. ConnectThread opens an RFCOMM socket to a chosen device and hands it to
 * ConnectedThread. ConnectedThread echoes each text line the printer sends into the info view and
 * writes the bytes the buttons produce, including an ESC/POS CODE128 job built with EscCommand.
 * Other buttons render QR and one-dimensional barcodes to an image file and preview them. The
 * connected flag is shared by the UI, connect and reader threads.
 */
package com.PelbeVan.print.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.BluetoothDeviceAdapter;
import com.PelbeVan.print.service.BluetoothBindingService;
import com.PelbeVan.print.util.BarcodeUtils;
import com.PelbeVan.print.util.BitmapUtils;
import com.PelbeVan.print.util.PrintPreferences;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.mivonia.base.core.ScanImageActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class TestActivity extends ScanImageActivity {
    private TextView infoText = null;
    private ListView pairedList;
    private EditText messageInput;
    private EditText barcodeInput;
    private BluetoothDeviceAdapter deviceAdapter;
    private ArrayList<BluetoothDevice> devices;
    private BluetoothAdapter bluetoothAdapter;
    private final String sppUuidString = "";
    /**
     * RFCOMM service UUID, parsed in onCreate from the constant in BluetoothBindingService.
     */
    private UUID sppUuid;
    private PrintPreferences localStore;
    private ImageView imageView;

    /**
     * Request code for the system prompt that turns Bluetooth on.
     */
    private final int requestEnableBluetooth = 1;
    /**
     * Set while that prompt is outstanding, so the onResume that follows its closing does not
     * prompt again.
     */
    private boolean enableRequested = false;
    /**
     * Written by ConnectThread and ConnectedThread and read on the UI thread. While true,
     * loadPairedDevices neither lists nor reconnects, and write sends data.
     */
    private boolean connected = false;

    /**
     * connectedThread stays null until a connection succeeds, which is why the button handlers
     * check it before writing.
     */
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        disablePermanentMenuKey(this);

        localStore = new PrintPreferences(context);

        sppUuid = UUID.fromString(BluetoothBindingService.sppUuid);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity finishes before initViews, so no views or listeners are
        // set up.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not supported on this hardware platform", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        initViews();

    }

    private void initViews() {
        pairedList = (ListView) findViewById(R.id.pairedlist);
        infoText = (TextView) findViewById(R.id.info);

        messageInput = (EditText) findViewById(R.id.editText);
        messageInput.setSelection(messageInput.length());

        barcodeInput = (EditText) findViewById(R.id.editText2);

        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Nothing to write to before a printer is connected.
                if (connectedThread == null) return;
                connectedThread.write(new byte[]{});
                connectedThread.write(new byte[]{});
                connectedThread.write(new byte[]{});
            }
        });
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }

        });


        Button button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                try {
                    //生成二维码图像
                    Bitmap codeBitmap = BarcodeUtils.encodeQrCode(messageInput.getText().toString(), 240);
                    String path = Environment.getExternalStorageDirectory() + File.separator + "Image";
                    File imagePath = new File(path);
                    if (!imagePath.exists()) {
                        imagePath.mkdirs();
                    }
                    // Both code buttons write the same file name, so each render replaces the
                    // previous one.
                    File photo = new File(path, "code.jpg");
                    FileOutputStream fout = new FileOutputStream(photo);
                    codeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    lastBitmap = BitmapFactory.decodeFile(photo.toString());
                    imageView.setImageBitmap(lastBitmap);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    infoText.append("\n" + e.getMessage() + "\n");
                }
            }
        });


        Button btnBarCode = (Button) findViewById(R.id.button4);
        btnBarCode.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                try {
                    //生成一维码图像
                    Bitmap codeBitmap = BarcodeUtils.createBarcode(context, barcodeInput.getText().toString(), 384, 128, true);
                    String path = Environment.getExternalStorageDirectory() + File.separator + "Image";
                    File imagePath = new File(path);
                    if (!imagePath.exists()) {
                        imagePath.mkdirs();
                    }
                    File photo = new File(path, "code.jpg");
                    FileOutputStream fout = new FileOutputStream(photo);
                    codeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    lastBitmap = BitmapFactory.decodeFile(photo.toString());
                    imageView.setImageBitmap(codeBitmap);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    infoText.append("\n" + e.getMessage() + "\n");
                }
            }
        });


        Button barcode = (Button) findViewById(R.id.button5);
        barcode.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                try {
                    // The ESC/POS job is built and sent on a new thread, so the socket write does
                    // not run on the UI thread.
                    new Thread() {
                        public void run() {
                            EscCommand escCommand = new EscCommand();
                            escCommand.addInitializePrinter();
                            escCommand.addText("CODE128");
                            escCommand.addPrintAndLineFeed();
                            // 设置打印居中
                            escCommand.addSelectJustification(JUSTIFICATION.CENTER);
                            //设置条码可识别字符位置在条码下方
                            escCommand.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);
                            //设置条码高度为65点
                            escCommand.addSetBarcodeHeight((byte) 65);
                            //打印CODE128码
                            escCommand.addCODE128(escCommand.genCode128(barcodeInput.getText().toString()));
                            // EscCommand collects its bytes in a Vector<Byte>;
                            // ArrayUtils.toPrimitive unboxes them into the byte[] that
                            // ConnectedThread.write takes.
                            Vector<Byte> data = escCommand.getCommand();
                            Byte[] boxedBytes = data.toArray(new Byte[data.size()]);
                            byte[] bytes = ArrayUtils.toPrimitive(boxedBytes);//将包装类型转换成基本类型
                            // Without a connection the job is dropped.
                            if (connectedThread != null) connectedThread.write(bytes);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    showLongToast(e.getMessage());
                }
            }
        });

        // The bundled logo fills the preview until a code render or a scan replaces it.
        imageView = (ImageView) findViewById(R.id.image);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
        bitmap = BitmapUtils.resizeBitmap(bitmap, bitmap.getWidth(), 0);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Latest scan result and latest picture; each scan or code render replaces the picture.
     */
    String lastText;
    Bitmap lastBitmap;

    @Override
    protected void onScanResult(String result) {
        // The scan result goes to BitmapUtils.decodeScaledBitmap, and the decoded picture replaces
        // the preview.
        lastText = result;
        lastBitmap = BitmapUtils.decodeScaledBitmap(lastText);
        imageView.setImageBitmap(lastBitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    protected void onResume() {
        super.onResume();

        // If Bluetooth is off and no prompt is pending, the prompt starts, enableRequested becomes
        // true and paired devices are still loaded. When the prompt closes, onResume runs again.
        // If Bluetooth is still off, the flag is cleared and the list is loaded without a new
        // prompt, so a refusal is asked about again only on the resume after that.
        if (!bluetoothAdapter.isEnabled()) {
            if (enableRequested) {
                enableRequested = false;
                loadPairedDevices();
                return;
            }
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, requestEnableBluetooth);
            enableRequested = true;
        }

        loadPairedDevices();
    }

    /**
     * Lists bonded devices, wires a tap to connectDevice and reconnects straight away to a saved
     * address. Nothing happens while a connection is up, so a resume does not open a second
     * socket.
     */
    private void loadPairedDevices() {
        if (connected) {
            return;
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            devices = new ArrayList<BluetoothDevice>();
            for (BluetoothDevice device : pairedDevices) {
                devices.add(device);
            }
            deviceAdapter = new BluetoothDeviceAdapter(this, devices);
            pairedList.setAdapter(deviceAdapter);

            pairedList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BluetoothDevice selected = (BluetoothDevice) parent.getItemAtPosition(position);
                    connectDevice(selected);
                }
            });
            String address = localStore.getBluetoothDevice();
            // An empty or missing saved address skips the automatic connect and leaves only the
            // list.
            if (address != null && address.length() > 0) {
                connectDevice(bluetoothAdapter.getRemoteDevice(address));
            }
        } else {
            infoText.setText("No paired devices !");
        }

    }

    /**
     * Each call creates and starts a new ConnectThread and stores it in connectThread.
     */
    public void connectDevice(BluetoothDevice device) {
        infoText.setText("Connecting to: " + device.getName() + " \nName: " + device.getName() + "\nAddress: " + device.getAddress() + "\nBondState: " + device.getBondState() + "\nBluetoothClass: " + device.getBluetoothClass() + "");
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the pairing item acts; it opens the system Bluetooth settings. The list is rebuilt
        // from bonded devices when this screen resumes.
        if (id == R.id.pairing) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Connects one device off the UI thread, since BluetoothSocket.connect blocks until it
     * succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private BluetoothSocket socket = null;
        private final BluetoothDevice device;

        private ConnectThread(BluetoothDevice device) {
            this.device = device;
            try {
                socket = device.createRfcommSocketToServiceRecord(sppUuid);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                socket.connect();
                // Success sets the shared flag, which stops list reloads and enables writes.
                connected = true;
            } catch (final IOException e) {
                e.printStackTrace();
                final String message = e.getMessage();
                runOnUiThread(new Runnable() {
                    public void run() {
                        infoText.setText("something wrong bluetoothSocket.connect(): \n" + message);
                    }
                });
                try {
                    // After a failed connect the socket is closed and connected stays false, so
                    // the device can be picked again.
                    socket.close();
                } catch (final IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (connected) {
                // Saved so that loadPairedDevices reconnects to this printer on the next visit.
                localStore.setBluetoothDevice(device.getAddress());
                runOnUiThread(new Runnable() {
                    public void run() {
                        infoText.setText("connect successful");
                        pairedList.setVisibility(View.GONE);
                    }
                });
                // The reader starts only after the flag is set, because its loop runs while
                // connected is true.
                startConnectedThread(socket);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the socket also ends the reader thread.
        if (connectedThread != null) connectedThread.disconnect();
    }

    private void startConnectedThread(BluetoothSocket socket) {
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
    }

    /**
     * 连接成功后的读取
     */
    public class ConnectedThread extends Thread {

        /**
         * Streams are fetched once in the constructor. If fetching fails they stay null, and write
         * then sends nothing.
         */
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;


        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tempInput = null;
            OutputStream tempOutput = null;
            try {
                tempInput = socket.getInputStream();
                tempOutput = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.inputStream = tempInput;
            this.outputStream = tempOutput;
        }

        @Override
        public void run() {

            // Printer replies are read as text lines in the platform default charset.
            InputStreamReader reader = new InputStreamReader(inputStream);
            final BufferedReader bufferedReader = new BufferedReader(reader);

            try {
                while (connected) {
                    final String line = bufferedReader.readLine();
                    // A null line means the stream ended. The connection is torn down and a
                    // disconnect note is appended.
                    if (line == null) {
                        disconnect();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoText.append("连接已经断开\n");
                            }
                        });
                        break;
                    } else {
                        // line is final so the UI-thread runnable can capture and append it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoText.append(line + "\n");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception, including the IOException a blocked read gets when disconnect
                // closes the socket from another thread, also ends the loop through disconnect.
                disconnect();
            }
        }


        public void write(byte[] buffer) {
            try {
                // Bytes go out only while connected, and each write is flushed at once so a
                // command reaches the printer without waiting for more data. IOExceptions are
                // printed and the data dropped.
                if (connected)
                    if (outputStream != null) {
                        outputStream.write(buffer);
                        outputStream.flush();
                    }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void disconnect() {
            try {
                // Clearing the flag first stops the read loop and further writes before the socket
                // closes. The paired list is then shown again so another device can be chosen.
                connected = false;
                if (socket != null) {
                    socket.close();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pairedList.setVisibility(View.VISIBLE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
