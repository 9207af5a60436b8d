/*
 * Checks two screens reached from the "me" tab: the wallet, whose totals and paged transaction
 * list come from the seeded moderator's orders, and the red-packet list, which sends a user who is
 * not logged in to the login screen. The tab, next-screen and row-text helpers come from Me, and
 * header-free row counting and paging come from OrdersTest.
 */
package com.solnofen.personal;

import static com.solnofen.personal.Me.row;
import static com.solnofen.personal.Me.text;
import static com.solnofen.personal.OrdersTest.rows;
import static com.solnofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.login.LoginActivity;

/** The wallet with its transactions, and the red packets. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void walletTotalsAndPagedTransactions() {
		// Logs in as the account whose orders produce the transactions below.
		OrdersTest.laowang();
		TestSupport.click(Me.tab().get(), R.id.my_account);
		MyAccountActivity a = Me.next(MyAccountActivity.class);
		ListView list = a.findViewById(R.id.account_list_view);
		// the totals count up to what his payments (all in 2015) add up to
		waitFor(() -> {
			// Each poll moves the main looper's clock two seconds ahead, so delayed posts that
			// step the totals get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The first page holds 15 rows once loaded.
			return rows(list) == 15 && "￥3920.00".equals(text(a, R.id.money_total));
		});
		// No payment falls in the current month, so the monthly total stays zero.
		assertEquals("￥0.00", text(a, R.id.money_month));
		// Row indexes start at 1 because the list has a header at position 0.
		assertEquals("线下门诊支出", row(a, R.id.account_list_view, 1, R.id.account_type_text));
		assertEquals("￥-100.00", row(a, R.id.account_list_view, 1, R.id.account_money));
		// a checkup shows its order number; a refunded order has a refund row and its payment
		assertEquals("9015", row(a, R.id.account_list_view, 3, R.id.account_type_text));
		assertEquals("退款到银行卡", row(a, R.id.account_list_view, 11, R.id.account_type_text));
		assertEquals("￥200.00", row(a, R.id.account_list_view, 11, R.id.account_money));
		assertEquals("￥-200.00", row(a, R.id.account_list_view, 12, R.id.account_money));
		// Pressing the footer loads the next page, which adds one row.
		OrdersTest.more(list);
		waitFor(() -> rows(list) == 16);
	}

	@Test
	public void redPacketsNeedALoginAndListTheUsableOnes() {
		// the fourth row of the "me" tab's list
		TestSupport.backend();
		Me.pick(Me.tab().get(), R.id.personal_list, 3);
		Me.next(MyRedPacketActivity.class);
		assertEquals("登录后才可以继续哦", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// one of his two packets has expired
		OrdersTest.laowang();
		Me.pick(Me.tab().get(), R.id.personal_list, 3);
		MyRedPacketActivity a = Me.next(MyRedPacketActivity.class);
		// The count shows only the packet still usable.
		waitFor(() -> "1".equals(text(a, R.id.count_red_packet)));
		ListView list = a.findViewById(R.id.list_view);
		assertEquals("20", row(a, R.id.list_view, 0, R.id.amount_money_value));
		assertEquals("限手机尾号9000下单使用", row(a, R.id.list_view, 0, R.id.phone_end_no));
		TextView due = list.getAdapter().getView(0, null, list).findViewById(R.id.date_day_lose);
		// The days left depend on today's date, so only the pattern is matched.
		assertTrue(due.getText().toString().matches("截止至2030-01-01还剩\\d+天"));
	}
}
