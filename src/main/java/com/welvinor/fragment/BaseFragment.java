/*
 * Gives the SDK's screens shared setup and helpers: onCreateView loads the resources, asks the
 * subclass for its layout through getView, then runs initView to find the back button and title
 * and build the loading dialog. Field helpers find each row's input by tag and set its type and
 * hint, and button helpers append views to a row's tagged layout in call order. Toasts and alerts
 * go through runOnUiThread; each input check shows one toast for the first rule broken and returns
 * false.
 */
package com.welvinor.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.center.GALoginCenter;
import com.welvinor.loginsdk.SdkUtil;
import com.welvinor.loginsdk.Setting;
import com.welvinor.util.CheckString;
import com.welvinor.util.DialogUtil;
import com.welvinor.util.Res;
import com.welvinor.util.TimerUtil;
import com.welvinor.view.DropdownView;

import java.util.ArrayList;

/**
 * Base of the SDK's screens. Each input row of a layout holds an ImageView tagged "icon", the field
 * tagged "userText", "pwdText", "phoneText" or "codeText", and a LinearLayout tagged "layout" that
 * buttons are added to.
 */
public abstract class BaseFragment extends Fragment {

	protected Res res;
	protected View backButton;
	protected TextView tilte;
	protected Dialog loading;
	/**
	 * Bound to the main looper, so whatever runOnUiThread posts from another thread runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set first because initView looks up the back and title ids through res.
		res = SdkUtil.getInstance().getRes();
		View view = getView(inflater, container);
		initView(view);
		return view;
	}

	protected abstract View getView(LayoutInflater inflater, ViewGroup container);

	protected void initView(View view) {
		backButton = view.findViewById(res.id("back"));
		tilte = (TextView) view.findViewById(res.id("title"));
		loading = DialogUtil.createLoadingDialog(getActivity());
	}

	public void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs at once, before this method returns; from any other
		// thread it is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	public void showAlter(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The layout must hold an EditText with this tag; the type and hint set here replace any given
	 * in the layout.
	 */
	private EditText getEditText(View view, String tag, int inputType, String hint) {
		EditText edit = (EditText) view.findViewWithTag(tag);
		edit.setInputType(inputType);
		edit.setHint(hint);
		return edit;
	}

	/** The account field; it shows the logged-in account, if any. */
	protected EditText getUserEditText(View view) {
		EditText edit = getEditText(view, "userText", InputType.TYPE_CLASS_TEXT, "请输入账号");
		String account = GALoginCenter.getInstance().getAccount();
		if (account != null) {
			edit.setText(account);
		}
		return edit;
	}

	protected EditText getPasswordEditText(View view) {
		return getEditText(view, "pwdText", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "请输入密码");
	}

	protected EditText getPhoneEditText(View view) {
		return getEditText(view, "phoneText", InputType.TYPE_CLASS_PHONE, "请输入手机号");
	}

	protected EditText getCodeEditText(View view) {
		return getEditText(view, "codeText", InputType.TYPE_CLASS_NUMBER, "请输入验证码");
	}

	/**
	 * The row must hold a view tagged "icon"; GONE makes it take no space in the row.
	 */
	protected void hideIcon(View view) {
		view.findViewWithTag("icon").setVisibility(View.GONE);
	}

	/** A button that opens the list under the field; the listener gets the chosen entry. */
	protected ImageButton addDrowdownBtn(LinearLayout layout, final EditText edit, final ArrayList<String> list,
			final DropdownView.OnClickDropdownViewListener listener) {
		final ImageButton btn = new ImageButton(getActivity());
		btn.setImageResource(res.drawable("sdk_dropdown"));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dropdown is filled on every click from the same list object, so entries
				// added to that list after the button is made still appear.
				DropdownView dropdown = DropdownView.getInstance(getActivity());
				dropdown.setDataList(list);
				dropdown.setListener(listener);
				dropdown.setNotCloseAtView(btn);
				dropdown.show(edit);
			}
		});
		// Buttons append to the row in call order; LoginTest takes this dropdown as the row's
		// first child.
		layout.addView(btn);
		return btn;
	}

	/** A "显示"/"隐藏" switch that shows or hides the password. */
	protected void addViewPasswordBtn(LinearLayout layout, final EditText edit) {
		final TextView btn = new TextView(getActivity());
		btn.setText("显示");
		btn.setTextColor(Setting.getOrangeColor());
		btn.setPadding(10, 0, 10, 0);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label decides the step: while it reads "显示" a click reveals the text and the
				// label becomes "隐藏"; the next click masks it again.
				boolean show = btn.getText().equals("显示");
				edit.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
				btn.setText(show ? "隐藏" : "显示");
			}
		});
		layout.addView(btn);
	}

	/** The "获取验证码" button; the caller sets what a click does. */
	protected TextView addCodeBtn(LinearLayout layout, EditText edit) {
		TextView btn = new TextView(getActivity());
		btn.setText("获取验证码");
		btn.setTextColor(Setting.getButtonTextColor());
		btn.setBackgroundColor(Setting.getOrangeColor());
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(12, 8, 12, 8);
		layout.addView(btn);
		return btn;
	}

	/** Counts the button down for 60 s, during which it can't be clicked. */
	protected void startTimer(TextView btn) {
		new TimerUtil(60000, 1000, btn).start();
	}

	protected boolean isAccount(String acc) {
		// acc must not be null. Lengths 6 to 20 pass, both ends included: "abc" (3 characters)
		// gets the 6-20 toast, "player1" (7) passes.
		if (acc.equals("")) {
			showToast("用户名不能为空");
		} else if (acc.length() < 6 || acc.length() > 20) {
			showToast("用户名应为6-20个字符");
		} else {
			return true;
		}
		return false;
	}

	protected boolean isPassword(String pwd) {
		// Same bounds as the account with a message for each side: "12345" (5) is too short, a
		// 21-character password too long.
		if (pwd.equals("")) {
			showToast("密码不能为空");
		} else if (pwd.length() < 6) {
			showToast("密码不能少于6个字符");
		} else if (pwd.length() > 20) {
			showToast("密码不能多于20个字符");
		} else {
			return true;
		}
		return false;
	}

	protected boolean isPhoneNumber(String phone) {
		// CheckString wants 11 digits starting with 1 and then 3-9, so a 10-digit entry or one
		// starting with 12 is refused.
		if (!CheckString.isPhoneNumber(phone)) {
			showToast("请输入正确的手机号码");
			return false;
		}
		return true;
	}

	protected boolean isCode(String code) {
		if (code.equals("")) {
			showToast("验证码不能为空");
			return false;
		}
		return true;
	}

	protected boolean isSamePassword(String pwd, String confirm) {
		if (!pwd.equals(confirm)) {
			showToast("两次密码输入不一致");
			return false;
		}
		return true;
	}
}
