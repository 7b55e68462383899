/*
 * A dialog configured through chained with calls, then shown. getInstance keeps one static
 * instance and rebuilds it only when called with a Context not equal to the last one. On show,
 * onShow builds a new effect from the chosen Effectstype and runs it on the dialog panel. On
 * dismiss both buttons are hidden again, so each use must call withButton1Text or withButton2Text
 * for the buttons it needs. The effect and duration are read in onShow, so they must be set before
 * show.
 */
package com.brivetia.fm.niftydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivetia.fms.R;

/**
 * 带标题、内容、两个按钮和出现动画的对话框。同一个 Activity 共用一个实例：getInstance 只在 Activity 变化时新建。
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {

	private static NiftyDialogBuilder instance;
	private static Context tmpContext;

	private final View mDialogView;
	private final TextView mTitle;
	private final TextView mMessage;
	private final Button mButton1;
	private final Button mButton2;
	/**
	 * The effect used when withEffect is never called.
	 */
	private Effectstype type = Effectstype.RotateBottom;
	/**
	 * -1 means the effect keeps its own default duration. Any other value is applied as its
	 * absolute value, so -300 becomes 300.
	 */
	private int mDuration = -1;
	private boolean isCancelable = true;

	public NiftyDialogBuilder(Context context) {
		super(context, R.style.dialog_untran);
		setContentView(R.layout.dialog_layout);
		mDialogView = findViewById(R.id.parentPanel);
		mTitle = (TextView) findViewById(R.id.alertTitle);
		mMessage = (TextView) findViewById(R.id.message);
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		// A tap on the outer area dismisses the dialog only when isCancelableOnTouchOutside last
		// allowed it; this is true by default.
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCancelable) {
					dismiss();
				}
			}
		});
		setOnShowListener(this);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		if (instance == null || !context.equals(tmpContext)) {
			synchronized (NiftyDialogBuilder.class) {
				if (instance == null || !context.equals(tmpContext)) {
					instance = new NiftyDialogBuilder(context);
				}
			}
		}
		// Recorded on every call, so the next call compares against the most recent Context even
		// when the instance was reused.
		tmpContext = context;
		return instance;
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	/** 同时显示内容，以免被上一次使用时隐藏 */
	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	/** 点击对话框外（或其周围的暗处）是否关闭对话框 */
	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		this.isCancelable = cancelable;
		// Also sets the platform's own touch-outside flag, so the layout's outer area and the area
		// outside the window follow the same setting.
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		BaseEffects animator = type.getAnimator();
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(mDialogView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The buttons go back to hidden after every dismiss. Title, message, effect and click
		// listeners stay on the shared instance.
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
	}
}
