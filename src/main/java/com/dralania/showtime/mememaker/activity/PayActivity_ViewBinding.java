/*
 * Connects PayActivity's layout to the activity's fields. The constructor finds each view by id
 * under the given root, casts it to the expected widget type and assigns it to the matching field
 * on the activity. Six of those views also get a debouncing click listener that forwards to the
 * activity's single onClick(View) method, and this class keeps its own reference to each of them.
 * unbind() reverses both steps and may run only once per instance, because a second call finds
 * target already null and throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class PayActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled here. It stays set until unbind(), and a null value
   * afterwards is what marks the bindings as cleared.
   */
  private PayActivity target;
  /**
   * These six references exist only so unbind() can detach the click listeners; the activity's
   * fields hold the same views under their cast types.
   */
  private View payBackView;
  private View payMonthClickView;
  private View payWeekClickView;
  private View payTermsView;
  private View payPPView;
  private View payRestoreView;
  /**
   * view is the root searched for every id. ButterKnife's required lookups throw if an id is
   * absent or the view is not of the requested class, so the layout must contain all these ids
   * with matching widget types.
   */
  public PayActivity_ViewBinding(PayActivity target, View view) {
    this.target = target;
    // The description string only feeds the error message when the lookup or cast fails.
    View payBackView = Utils.findRequiredView(view, R.id.pay_back, "field 'payBack' and method 'onClick'");
    target.payBack = Utils.castView(payBackView, R.id.pay_back, "field 'payBack'", ImageButton.class);
    this.payBackView = payBackView;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it after
    // the current one, so a rapid double tap reaches onClick only once.
    payBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Every listener here forwards to the same onClick, so PayActivity has to tell the sources
        // apart by view id.
        target.onClick(view);
      }
    });
    // From here to payIntentView, every view that is not a click target is bound without a
    // listener.
    target.payNView = Utils.findRequiredViewAsType(view, R.id.pay_n_view, "field 'payNView'", LinearLayout.class);
    target.payYView = Utils.findRequiredViewAsType(view, R.id.pay_y_view, "field 'payYView'", LinearLayout.class);
    target.payNYView = Utils.findRequiredViewAsType(view, R.id.pay_n_y, "field 'payNYView'", LinearLayout.class);
    target.payNNView = Utils.findRequiredViewAsType(view, R.id.pay_n_n, "field 'payNNView'", LinearLayout.class);
    View payMonthClickView = Utils.findRequiredView(view, R.id.pay_month_view, "field 'payMonthView' and method 'onClick'");
    target.payMonthView = Utils.castView(payMonthClickView, R.id.pay_month_view, "field 'payMonthView'", RelativeLayout.class);
    this.payMonthClickView = payMonthClickView;
    payMonthClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.payMonthCard = Utils.findRequiredViewAsType(view, R.id.pay_month_card, "field 'payMonthCard'", CardView.class);
    target.payMonthBor = Utils.findRequiredViewAsType(view, R.id.pay_month_bor, "field 'payMonthBor'", RelativeLayout.class);
    target.payMonthPrice = Utils.findRequiredViewAsType(view, R.id.pay_month_price, "field 'payMonthPrice'", TextView.class);
    target.payMonthUnit = Utils.findRequiredViewAsType(view, R.id.pay_month_unit, "field 'payMonthUnit'", TextView.class);
    View payWeekClickView = Utils.findRequiredView(view, R.id.pay_week_view, "field 'payWeekView' and method 'onClick'");
    target.payWeekView = Utils.castView(payWeekClickView, R.id.pay_week_view, "field 'payWeekView'", RelativeLayout.class);
    this.payWeekClickView = payWeekClickView;
    payWeekClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.payWeekCard = Utils.findRequiredViewAsType(view, R.id.pay_week_card, "field 'payWeekCard'", CardView.class);
    target.payWeekBor = Utils.findRequiredViewAsType(view, R.id.pay_week_bor, "field 'payWeekBor'", RelativeLayout.class);
    target.payWeekPrice = Utils.findRequiredViewAsType(view, R.id.pay_week_price, "field 'payWeekPrice'", TextView.class);
    target.payWeekPriceOld = Utils.findRequiredViewAsType(view, R.id.pay_week_price_old, "field 'payWeekPriceOld'", TextView.class);
    target.payWeekUnit = Utils.findRequiredViewAsType(view, R.id.pay_week_unit, "field 'payWeekUnit'", TextView.class);
    target.payOff = Utils.findRequiredViewAsType(view, R.id.pay_off, "field 'payOff'", TextView.class);
    target.payContent = Utils.findRequiredViewAsType(view, R.id.pay_content, "field 'payContent'", TextView.class);
    target.payBtnCard = Utils.findRequiredViewAsType(view, R.id.pay_btn_card, "field 'payBtnCard'", CardView.class);
    target.payButton = Utils.findRequiredViewAsType(view, R.id.pay_btn, "field 'payButton'", TextView.class);
    // payRetry takes the pay_n_n_btn view and, unlike the click targets, gets no listener here.
    target.payRetry = Utils.findRequiredViewAsType(view, R.id.pay_n_n_btn, "field 'payRetry'", CardView.class);
    target.payPlanContent = Utils.findRequiredViewAsType(view, R.id.pay_plan_content, "field 'payPlanContent'", TextView.class);
    target.payInsView = Utils.findRequiredViewAsType(view, R.id.pay_ins_view, "field 'payInsView'", ScrollView.class);
    target.payInsText = Utils.findRequiredViewAsType(view, R.id.pay_ins_text, "field 'payInsText'", TextView.class);
    target.payIntentView = Utils.findRequiredViewAsType(view, R.id.pay_intent_view, "field 'payIntentView'", LinearLayout.class);
    View payTermsView = Utils.findRequiredView(view, R.id.pay_terms, "field 'payTerms' and method 'onClick'");
    target.payTerms = Utils.castView(payTermsView, R.id.pay_terms, "field 'payTerms'", TextView.class);
    this.payTermsView = payTermsView;
    payTermsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View payPPView = Utils.findRequiredView(view, R.id.pay_pp, "field 'payPP' and method 'onClick'");
    target.payPP = Utils.castView(payPPView, R.id.pay_pp, "field 'payPP'", TextView.class);
    this.payPPView = payPPView;
    payPPView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View payRestoreView = Utils.findRequiredView(view, R.id.pay_restore, "field 'payRestore' and method 'onClick'");
    target.payRestore = Utils.castView(payRestoreView, R.id.pay_restore, "field 'payRestore'", TextView.class);
    this.payRestoreView = payRestoreView;
    payRestoreView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    // A second unbind() fails here, so callers must release this binder only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields are cleared is what makes any repeat call fail the guard
    // above.
    this.target = null;
    // Once cleared, every one of these fields reads as null in PayActivity after unbind.
    target.payBack = null;
    target.payNView = null;
    target.payYView = null;
    target.payNYView = null;
    target.payNNView = null;
    target.payMonthView = null;
    target.payMonthCard = null;
    target.payMonthBor = null;
    target.payMonthPrice = null;
    target.payMonthUnit = null;
    target.payWeekView = null;
    target.payWeekCard = null;
    target.payWeekBor = null;
    target.payWeekPrice = null;
    target.payWeekPriceOld = null;
    target.payWeekUnit = null;
    target.payOff = null;
    target.payContent = null;
    target.payBtnCard = null;
    target.payButton = null;
    target.payRetry = null;
    target.payPlanContent = null;
    target.payInsView = null;
    target.payInsText = null;
    target.payIntentView = null;
    target.payTerms = null;
    target.payPP = null;
    target.payRestore = null;

    // Each anonymous listener captured target, so leaving it on its view would keep the activity
    // referenced for as long as that view lives.
    payBackView.setOnClickListener(null);
    payBackView = null;
    payMonthClickView.setOnClickListener(null);
    payMonthClickView = null;
    payWeekClickView.setOnClickListener(null);
    payWeekClickView = null;
    payTermsView.setOnClickListener(null);
    payTermsView = null;
    payPPView.setOnClickListener(null);
    payPPView = null;
    payRestoreView.setOnClickListener(null);
    payRestoreView = null;
  }
}
