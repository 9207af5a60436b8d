/*
 * Robolectric tests of the ask flow. A person is chosen or added on a department's list, which
 * opens the consultation chat. Typed text, push events and chat-library deliveries then drive that
 * chat to its end, evaluation and history. The helpers build on one another: persons logs in and
 * opens the list, and savePerson runs the form the list started for a result and hands its result
 * back. chat adds a person, opens the chat and creates its service, and send and end work the
 * chat's dialogs. The next, pick, dialogClick and waitShows helpers come from AskScreens.
 */
package com.solnofen.ask;

import static com.solnofen.ask.AskScreens.dialogClick;
import static com.solnofen.ask.AskScreens.next;
import static com.solnofen.ask.AskScreens.pick;
import static com.solnofen.ask.AskScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solnofen.R;
import com.solnofen.TestSupport;
import com.solnofen.entity.ChatRecords;

/** A patient profile, the consultation chat, current and past consultations, direct chat. */
@RunWith(RobolectricTestRunner.class)
public class AskChatTest {

	/** Logs in, picks 妇科 on the departments screen and returns the person list (245). */
	private YuZhenActivity persons() {
		TestSupport.login();
		ZiXunClassifyActivity classify = Robolectric.buildActivity(ZiXunClassifyActivity.class).setup().get();
		TestSupport.click(classify, R.id.ask_zixun_fuke);
		return next(YuZhenActivity.class);
	}

	/** Adds (or, with the row's edit icon, edits) a person through the form the list starts for a result. */
	private void savePerson(YuZhenActivity persons, String name, boolean male) {
		// Uses the intent the list started for a result, so the same path serves both adding and
		// editing.
		ShadowActivity.IntentForResult started = shadowOf(persons).getNextStartedActivityForResult();
		YuZhenAddActivity form = Robolectric.buildActivity(YuZhenAddActivity.class, started.intent).setup().get();
		TestSupport.type(form, R.id.yuzhen_add_name, name);
		TestSupport.click(form, R.id.yuzhen_add_birth);
		// Opens the birthday picker and confirms its preset date. The form will not save without a
		// birthday, as personChecks shows.
		dialogClick(R.id.birthday_ok);
		TestSupport.click(form, male ? R.id.yuzhen_add_nan : R.id.yuzhen_add_nv);
		TestSupport.click(form, R.id.yuzhen_add_save);
		TestSupport.waitFor(form::isFinishing);
		// Once the form has finished, its result code is handed to the list with receiveResult,
		// and the test waits until the name shows there.
		shadowOf(persons).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		waitShows(persons, name);
	}

	@Test
	public void personIsAddedEditedAndStartsTheChat() {
		YuZhenActivity persons = persons();
		TestSupport.click(persons, R.id.yuzhen_shui_add);
		savePerson(persons, "张三", false);
		((ListView) persons.findViewById(R.id.yuzhen_shui_list)).getChildAt(0).findViewById(R.id.item_yuzhen_edit).performClick();
		// The first row's edit icon was just clicked, so this save renames that same person and
		// marks them male.
		savePerson(persons, "张小三", true);
		TestSupport.click(persons, R.id.yuzhen_shui_next);
		TestSupport.waitFor(persons::isFinishing);
		Intent chat = shadowOf(persons).getNextStartedActivity();
		assertEquals(MyChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("妇科", chat.getStringExtra("deptName"));
		// The info extra starts with the edited name and sex joined by full-width spaces, which
		// shows that the edit, not the first save, reached the chat.
		assertTrue(chat.getStringExtra("info").startsWith("张小三　男　"));
		// the current consultations screen is started first, under the chat
		assertEquals(AdvisoryActivity.class.getName(), shadowOf(persons).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personChecks() {
		YuZhenActivity persons = persons();
		// With nobody chosen, next only shows a toast. The form's checks run name first, then
		// birthday, so each toast names the first missing field.
		TestSupport.click(persons, R.id.yuzhen_shui_next);
		assertEquals("请先选择预诊的人", ShadowToast.getTextOfLatestToast());
		TestSupport.click(persons, R.id.yuzhen_shui_add);
		YuZhenAddActivity form = next(YuZhenAddActivity.class);
		TestSupport.click(form, R.id.yuzhen_add_save);
		assertEquals("请输入患者姓名", ShadowToast.getTextOfLatestToast());
		TestSupport.type(form, R.id.yuzhen_add_name, "李四");
		TestSupport.click(form, R.id.yuzhen_add_save);
		assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
	}
	/** A new question's chat as the person list opens it (for 张三, 妇科), with the chat service it starts running. */
	private MyChatActivity chat() {
		YuZhenActivity persons = persons();
		TestSupport.click(persons, R.id.yuzhen_shui_add);
		savePerson(persons, "张三", false);
		TestSupport.click(persons, R.id.yuzhen_shui_next);
		TestSupport.waitFor(persons::isFinishing);
		MyChatActivity chat = next(MyChatActivity.class);
		// The chat screen must have started ChatService. The service is created here because
		// Robolectric only records started services and does not run them.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(i -> ChatService.class.getName().equals(i.getComponent().getClassName())));
		Robolectric.buildService(ChatService.class).create();
		return chat;
	}

	/** Types and sends a text; the first question goes through the confirm dialog. */
	private void send(Activity chat, String text, boolean first) {
		TestSupport.type(chat, R.id.chat_bottom_edit, text);
		TestSupport.click(chat, R.id.chat_msg_send);
		// Only the first question goes through the confirm dialog; later texts are sent straight
		// away.
		if (first) dialogClick(R.id.chat_confirm_ok);
		waitShows(chat, text);
	}

	/** Ends the consultation with the end dialog's first reason (2023). */
	private void end(Activity chat) {
		TestSupport.click(chat, R.id.chat_title_end);
		dialogClick(R.id.chat_end_ok);
		// Ending shows the evaluation prompt and hides the input bar.
		waitShows(chat, "评价一下医生的诊疗吧");
		assertFalse(chat.findViewById(R.id.chat_bottom_layout).isShown());
	}

	private static ChatRecords last(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The adapter's last item is the newest record, which the tests use to check a message's
		// recipient and type.
		return (ChatRecords) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	@Test
	public void chatWithTheDoctorWhoAcceptsThenEndAndEvaluate() throws Exception {
		MyChatActivity chat = chat();
		send(chat, "最近经期不准", true);
		waitShows(chat, "已提交申请，正在为您寻找医生");
		assertFalse(chat.findViewById(R.id.chat_bottom_layout).isShown());
		// the doctor accepts: the push service's pass-through message
		PushManager.deliverMessage(chat, "{\"eventType\":14,\"doctorHuanxinId\":\"doctor_wang\",\"doctorName\":\"王丽\","
				+ "\"doctorId\":\"d1001\",\"isDoctor\":true}", null);
		waitShows(chat, "医生王丽接受了您的咨询申请");
		// After acceptance, messages go to the doctor's chat id taken from the push event.
		assertEquals("doctor_wang", last(chat).message.getTo());
		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		// The sender differs only in letter case from the id in the push event, and the reply is
		// still expected to show in this chat.
		reply.setFrom("Doctor_Wang");
		reply.addBody(new TextMessageBody("多喝热水，注意休息"));
		EMChatManager.getInstance().deliverMessage(reply);
		waitShows(chat, "多喝热水，注意休息");
		send(chat, "谢谢医生", false);

		TestSupport.click(chat, R.id.chat_bottom_keyorvoice);
		View voice = chat.findViewById(R.id.chat_bottom_voice);
		// Three seconds of looper time pass between down and up, so the clip is expected to be
		// shown as 3″ after confirming.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		dialogClick(R.id.chat_confirm_ok);
		waitShows(chat, "3″");

		TestSupport.click(chat, R.id.chat_bottom_photo);
		dialogClick(R.id.photo_album);
		File picture = new File(chat.getCacheDir(), "x-ray.png");
		// Files.copy throws if the target already exists.
		Files.copy(Paths.get("stubs/backend/files/image.png"), picture.toPath());
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The album's result is delivered with the copied file's URI. After confirming, the newest
		// record must be an image message to the doctor.
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		dialogClick(R.id.chat_confirm_ok);
		assertEquals(EMMessage.Type.IMAGE, last(chat).message.getType());
		assertEquals("doctor_wang", last(chat).message.getTo());

		end(chat);
		TestSupport.click(chat, R.id.chat_bottom_evaluate);
		// The evaluate button is expected to open EvaluateActivity.
		next(EvaluateActivity.class);
	}

	@Test
	public void doctorEndingTheConsultationAsksForTheEvaluation() {
		MyChatActivity chat = chat();
		// a first question taken back at the confirm dialog: the next one is what is sent
		TestSupport.type(chat, R.id.chat_bottom_edit, "头疼");
		TestSupport.click(chat, R.id.chat_msg_send);
		dialogClick(R.id.chat_confirm_cancle);
		send(chat, "脸上长痘", true);
		waitShows(chat, "头疼", false);
		// Without isDoctor in the event, the accept message names the sender as 客服 rather than 医生.
		PushManager.deliverMessage(chat, "{\"eventType\":14,\"doctorHuanxinId\":\"doctor_wang\",\"doctorName\":\"王丽\"}", null);
		waitShows(chat, "客服王丽为您解答");
		// Event 17 with the doctor's chat id ends the consultation from the doctor's side.
		PushManager.deliverMessage(chat, "{\"eventType\":17,\"huanxinId\":\"doctor_wang\"}", null);
		waitShows(chat, "评价一下医生的诊疗吧");
		assertTrue(chat.findViewById(R.id.chat_bottom_evaluate).isShown());
		assertFalse(chat.findViewById(R.id.chat_bottom_layout).isShown());
	}

	@Test
	public void currentConsultationReopensAndEndsIntoHistory() {
		MyChatActivity chat = chat();
		send(chat, "孩子发烧", true);
		waitShows(chat, "15分钟内会有专业医生为您解答，请耐心等待");
		// a second question while one is open: the server's message shows
		MyChatActivity again = Robolectric.buildActivity(MyChatActivity.class, chat.getIntent()).setup().get();
		send(again, "还有一个问题", true);
		waitShows(again, "您还有未结束的咨询");

		// Kept as a controller, so the screen can be paused and resumed after the consultation
		// ends.
		ActivityController<AdvisoryActivity> current = Robolectric.buildActivity(AdvisoryActivity.class).setup();
		waitShows(current.get(), "张三　女　");
		// Picking the first open consultation reopens its chat, titled with the doctor's name.
		pick((ListView) current.get().findViewById(R.id.ask_zixun_list), 0);
		MyChatActivity reopened = next(MyChatActivity.class);
		assertTrue(AskScreens.shows(reopened.findViewById(R.id.chat_title_name), "王丽"));
		send(reopened, "烧到三十九度", false);
		end(reopened);

		current.pause().resume();
		// After the pause and resume, the list is expected to empty, since the only consultation
		// has ended.
		TestSupport.waitFor(() -> ((ListView) current.get().findViewById(R.id.ask_zixun_list)).getAdapter().getCount() == 0);
		TestSupport.click(current.get(), R.id.history_layout);
		AdvisoryHistoryActivity history = next(AdvisoryHistoryActivity.class);
		waitShows(history, "王丽");
		pick((ListView) history.findViewById(R.id.ask_advisory_history_list), 1);
		ChatHistoryActivity transcript = next(ChatHistoryActivity.class);
		waitShows(transcript, "张三　女　");
		assertTrue(transcript.findViewById(R.id.chat_history_evaluate).isShown());
		// the ask screen's history lists it too
		ListView asked = Robolectric.buildActivity(AskDoctorActivity.class).setup().get().findViewById(R.id.list_history_ask);
		// Exactly one entry is expected, because each test logs in as a newly registered user.
		TestSupport.waitFor(() -> asked.getAdapter().getCount() == 1);
	}

	@Test
	public void directChatAsksTheNamedDoctor() {
		TestSupport.login();
		// A chat opened straight to a named doctor; the doctor's chat id, name, id and department
		// come in as extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("huanxinId", "Doctor_Zhao")
				.putExtra("name", "赵强").putExtra("doctorId", "d1002").putExtra("deptName", "儿科");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		waitShows(chat, "赵强");
		// The first log under tag 2024 must read 成功 before the input bar is expected to show.
		TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("2024").isEmpty());
		assertEquals("成功", ShadowLog.getLogsForTag("2024").get(0).msg);
		TestSupport.waitFor(() -> chat.findViewById(R.id.chat_bottom_layout).isShown());
		// The direct chat must then appear on the current consultations screen under the doctor's
		// name.
		waitShows(Robolectric.buildActivity(AdvisoryActivity.class).setup().get(), "赵强");
	}
}
