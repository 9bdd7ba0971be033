package ru.alleno.utils.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.mdm.MdmProvider;
import ru.alleno.utils.APDisk;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.MdmReceivers;

@RunWith(RobolectricTestRunner.class)
public class FileExchangeTest {
	private Application app;
	private File webDav;
	private File tExchange;
	private File exchange;

	/** The MDM app's provider, with the commands it gets recorded. */
	public static class RecordingMdmProvider extends MdmProvider {
		static final List<String> calls = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			calls.add(method + (extras == null ? "" : " " + extras.getString("user") + "/" + extras.getString("password")));
			return super.call(method, arg, extras);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FLog.INSTANCE.init(app);
		MdmReceivers.install(APDisk.ACTION_SEND_ARCHIVE, APDisk.ACTION_MERGE_EXCHANGE_FILES);
		webDav = new File(Environment.getExternalStorageDirectory(), "WebDav");
		tExchange = new File(Environment.getExternalStorageDirectory(), "TExchange");
		exchange = FileExchange.getExchangeFolder(app);
		webDav.mkdirs();
		tExchange.mkdirs();
		exchange.mkdirs();
		RecordingMdmProvider.calls.clear();
		Robolectric.setupContentProvider(RecordingMdmProvider.class, "ru.alleno.mdm.MdmProvider");
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void dataFromWebDavGoesToExchangeAndApDisk() throws Exception {
		write(new File(webDav, "from1c.zip"), "data");
		assertTrue(FileExchange.getDataFromWebDav(app));

		assertFalse(new File(webDav, "from1c.zip").exists());
		assertEquals("data", read(new File(exchange, "from1c.zip")));
		assertEquals("data", read(new File(tExchange, "from1c.zip")));
		Intent send = MdmReceivers.sent(APDisk.ACTION_SEND_ARCHIVE).get(0);
		assertEquals(tExchange.getAbsolutePath(), send.getStringExtra("path"));
		assertEquals("from1c.zip", send.getStringExtra("fileName"));
		Intent merge = MdmReceivers.sent(APDisk.ACTION_MERGE_EXCHANGE_FILES).get(0);
		assertEquals(exchange.getAbsolutePath() + " From1C.zip 0",
			merge.getStringExtra("path") + " " + merge.getStringExtra("fileName") + " " + merge.getIntExtra("answerCode", -1));
	}

	@Test
	public void nothingFromWebDavAnswersOneAndDataToWebDavIsSent() throws Exception {
		FileExchange.getDataFromWebDav(app);
		assertTrue(MdmReceivers.sent(APDisk.ACTION_SEND_ARCHIVE).isEmpty());
		assertEquals(1, MdmReceivers.sent(APDisk.ACTION_MERGE_EXCHANGE_FILES).get(0).getIntExtra("answerCode", -1));

		write(new File(exchange, "To1C.zip"), "answer");
		assertTrue(FileExchange.sendDataToWebDav(app));
		assertEquals("answer", read(new File(webDav, "To1C.zip")));
		assertEquals("answer", read(new File(tExchange, "ToUD.zip")));
		assertFalse(new File(exchange, "To1C.zip").exists());
		Intent send = MdmReceivers.sent(APDisk.ACTION_SEND_ARCHIVE).get(0);
		assertEquals("ToUD.zip", send.getStringExtra("fileName"));

		FileExchange.clearWebDavUserParameters(app);
		assertEquals("[ClearWebDavParameters]", RecordingMdmProvider.calls.toString());
	}

	@Test
	public void outgoingArchiveIsKeptWhenItsCopyToWebDavFails() throws Exception {
		assertTrue(webDav.delete());
		write(new File(exchange, "To1C.zip"), "answer");
		FileExchange.sendDataToWebDav(app);
		assertEquals("answer", read(new File(exchange, "To1C.zip")));
	}

	@Test
	public void openCredentialsDialogSurvivesTheStateSave() {
		ActivityController<AgentP2> controller = Robolectric.buildActivity(AgentP2.class).setup();
		WebDavLoginAndPasswordDialogFragment.newInstance(controller.get()).show(controller.get().getSupportFragmentManager(), "webDavMessage");
		shadowOf(Looper.getMainLooper()).idle();
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.recycle();
	}

	@Test
	public void credentialsDialogsSaveToMdm() {
		AgentP2 agent = Robolectric.buildActivity(AgentP2.class).setup().get();
		WebDavLoginAndPasswordDialogFragment login = WebDavLoginAndPasswordDialogFragment.newInstance(agent);
		login.show(agent.getSupportFragmentManager(), "webDavMessage");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = login.getDialog();
		assertEquals("Введите имя пользователя и пароль WebDav", ((TextView) d.findViewById(R.id.password_message_text)).getText().toString());
		((EditText) d.findViewById(R.id.editUserName)).setText("agent");
		((EditText) d.findViewById(R.id.editPassword)).setText("pw");
		((Button) d.findViewById(R.id.pos_button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[SaveWebDavParameters agent/pw]", RecordingMdmProvider.calls.toString());
		assertFalse(login.isAdded());

		// the error dialog shows the error, keeps the given name and needs both fields
		WebDaVErrorDialogFragment error = WebDaVErrorDialogFragment.newInstance(agent, new UserParameters("agent"), "401 Unauthorized");
		error.show(agent.getSupportFragmentManager(), "webDavMessage");
		shadowOf(Looper.getMainLooper()).idle();
		d = error.getDialog();
		assertEquals("401 Unauthorized", ((TextView) d.findViewById(R.id.message_text)).getText().toString());
		assertEquals("agent", ((EditText) d.findViewById(R.id.editUserName)).getText().toString());
		((Button) d.findViewById(R.id.pos_button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(error.isAdded());
		assertEquals(1, RecordingMdmProvider.calls.size());
		((Button) d.findViewById(R.id.neg_button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(error.isAdded());
	}
}
