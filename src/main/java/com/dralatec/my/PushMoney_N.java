package com.dralatec.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.itravel.R;
import com.dralatec.tools.Constant;
import com.dralatec.tools.FunctionSource;

import draretix.LzBankPay;

/** Wallet top-up (from MyWallet, or from OrderDetail when the balance is short): paid by bank card through LzBankPay. */
public class PushMoney_N extends Activity {
	private EditText amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_money);
		((TextView) findViewById(R.id.push_money_remain)).setText("钱包余额："
				+ Constant.user.getAccountremain() + "元");
		amount = (EditText) findViewById(R.id.push_money_amount);
		findViewById(R.id.push_money_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = amount.getText().toString().trim();
				if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) == 0) {
					Toast.makeText(getApplicationContext(), "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// the top-up is a new bank order of its own
				Intent intent = new Intent(PushMoney_N.this, LzBankPay.class);
				intent.putExtra("orderid", FunctionSource.createOrderid());
				startActivity(intent);
				finish();
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
