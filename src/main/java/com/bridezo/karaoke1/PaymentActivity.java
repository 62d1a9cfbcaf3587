/*
 * Payment screen: it shows the subscription status, a guide for paying by SMS, and a form for
 * paying with a mobile top-up card. CheckThread asks API.getExpiryDate for the current dates at
 * start and whenever Check is pressed, and CardPaymentThread submits the card through
 * API.mobileCardPayment. Both threads run off the main thread and report only through the Handler
 * built in onCreate. Its message codes are 1 for a valid account with its end date, 2 for expired,
 * and 3 for a failed card payment. The Handler updates the status label,
 * BrideZoApplication.IS_EXPIRED and the progress dialog on the main thread.
 */
package com.bridezo.karaoke1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.api.API;
import com.bridezo.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView lblTitle;
	private TextView lblAccountStatus;
	private TextView lblSMSGuide;
	private EditText lblCardNumber;
	private EditText lblSerialNumber;
	private Spinner spnCarrier;
	private Button btnSubmit;
	private Button btnCheck;
	private String client_id;
	private String carrier;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Guards CheckThread so that only one expiry check runs at a time.
	 */
	private AtomicBoolean isChecking;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		String language = Configs.getInstance().get("language");
		if(Utils.isNullOrEmpty(language)) {
			language = "vi";
		}
		conf.locale = new Locale(language);
		// Applied before the layout is inflated, so all texts appear in the configured language,
		// defaulting to "vi".
		res.updateConfiguration(conf, dm);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment);	
		
		ImageView imgKaraoke = (ImageView) findViewById(R.id.imgKaraoke);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);		
		
		// On this screen the header shows a back button in place of the logo.
		imgKaraoke.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);

		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();				
			}	
		});		
		
		isChecking = new AtomicBoolean(false);
		
		lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.settings_payment_info);
		
		this.client_id = Configs.getInstance().get("client_id");
		
		lblAccountStatus = (TextView) this.findViewById(R.id.lblAccountStatus);
		
		lblSMSGuide = (TextView) this.findViewById(R.id.lblSMSGuide);
		String clientId = Configs.getInstance().get("client_id");		
		// The guide's #message# placeholder becomes the bold SMS text carrying the client id, and
		// #to# becomes the bold destination number followed by a line break.
		lblSMSGuide.setText(Html.fromHtml(getString(R.string.sms_payment_guide).replaceAll("#message#", "<b>SMSKS VITEK " + clientId + "</b>").replaceAll("#to#", "<b>8727</b><br />")));
		
		lblCardNumber = (EditText) this.findViewById(R.id.lblCardNumber);
		lblSerialNumber = (EditText) this.findViewById(R.id.lblSerialNumber);
		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		btnCheck = (Button) this.findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(this);
		
		spnCarrier = (Spinner) this.findViewById(R.id.spnCarrier);		
		// Parallel arrays: the spinner shows carriers and the selected position indexes
		// carrierIds, so both must keep the same order and length.
		final String[] carriers = {"Mobifone", "Vinafone", "Viettel"};
		final String[] carrierIds = {"VMS", "VNP", "VIETTEL"};
		ArrayAdapter<String> carrierAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carriers);
		carrierAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCarrier.setAdapter(carrierAdapter);
		spnCarrier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {			
				carrier = carrierIds[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Created on the main thread, so handleMessage runs there and is the only place where the
		// worker threads' results reach the views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					// Code 1 marks the app as paid and shows the end date from msg.obj as
					// dd/MM/yyyy HH:mm:ss; the progress dialog is dismissed because a successful
					// card payment also lands here.
					BrideZoApplication.IS_EXPIRED = false;
					Date date = (Date) msg.obj;
					if(date != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						String dateString = sdf.format(date);
						lblAccountStatus.setText(Html.fromHtml(getString(R.string.account_status).replaceAll("#date#", dateString)));
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				case 2:
					// Code 2 comes only from CheckThread, which opens no progress dialog, so none
					// is dismissed.
					lblAccountStatus.setText(Html.fromHtml(getString(R.string.account_status).replaceAll("#date#", getString(R.string.expired))));
					break;
				case 3:
					// Code 3 comes only from CardPaymentThread: the wait dialog closes and an
					// error dialog is shown.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
					builder.setTitle(R.string.settings_payment_info).setMessage(R.string.mobile_card_payment_error);
					builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        }
				    });
					AlertDialog alert = builder.create();
				    alert.show();
					break;
				}
			}
		};
		
		new CheckThread().start();		
	}
	
	/**
	 * Runs the superclass back handling; the header back button calls this.
	 */
	public void back() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnSubmit:
			// Fields are checked in order and isOK stops at the first gap, so with both fields
			// empty only the card number prompt appears.
			String cardNubmer = lblCardNumber.getText().toString();
			String serialNubmer = lblSerialNumber.getText().toString();
			boolean isOK = true;
			if(isOK && Utils.isNullOrEmpty(cardNubmer)) {
				isOK = false;
				Toast.makeText(this, R.string.please_input_card_number, Toast.LENGTH_LONG).show();				
			}
			if(isOK && Utils.isNullOrEmpty(serialNubmer)) {
				isOK = false;
				Toast.makeText(this, R.string.please_input_serial_number, Toast.LENGTH_LONG).show();
			}
			if(isOK) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.please_wait));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				// Cancel only closes the dialog; the payment thread keeps running and its result
				// still reaches the Handler.
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				    }
				});
				progressDialog.show();
				new CardPaymentThread().start();
			}
			break;
		case R.id.btnCheck:
			// A press while a check is running starts a thread that exits at once because
			// isChecking is already set.
			new CheckThread().start();
			break;
		}
	}
	
	public class CardPaymentThread extends Thread {
		@Override
		public void run() {
			// Sends the client id, the chosen carrier id and the two field values; any result
			// other than two dates that pass Utils.compareDate is reported as code 3.
			Date[] dates = API.mobileCardPayment(client_id, carrier, lblCardNumber.getText().toString(), lblSerialNumber.getText().toString());
			if (dates != null && dates.length == 2) {
				if (Utils.compareDate(dates[0], dates[1])) {
					// dates[1] is passed on as the end date shown in the status line.
					handler.obtainMessage(1, dates[1]).sendToTarget();
				} else {
					handler.obtainMessage(3).sendToTarget();
				}
			} else {
				handler.obtainMessage(3).sendToTarget();
			}
		}
	}
	
	public class CheckThread extends Thread {
		@Override
		public void run() {
			try {
				// compareAndSet claims the flag atomically, so a thread that finds it already true
				// skips the whole check.
				if (isChecking.compareAndSet(false, true)) {
					Date[] dates = API.getExpiryDate(client_id);
					if (dates != null && dates.length == 2) {
						if (Utils.compareDate(dates[0], dates[1])) {
							handler.obtainMessage(1, dates[1]).sendToTarget();
						} else {
							handler.obtainMessage(2).sendToTarget();
						}
					} else {
						// A missing or malformed answer is shown the same way as an expired
						// account.
						handler.obtainMessage(2).sendToTarget();
					}
					isChecking.set(false);
				}
			} catch (Exception e) {
				
			}
		}
	}
}
