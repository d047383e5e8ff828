/*
 * Covers launch and login, both cloud and local: remembered credentials, the config XML,
 * registration, the privacy page, password recovery and change, account toggles, the server popup
 * and the device-id round trip. These tests drive real activities under Robolectric against
 * FakeCloud. setUp also clears the static StreamData credentials and AcMain.mContext, since
 * statics would otherwise carry over between tests. restart mimics a new process by dropping the
 * cloud session and in-memory credentials while files and preferences stay. login types
 * credentials, presses login and returns the next started activity, which is null when nothing was
 * started.
 */
package com.garlatia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.ConfigXml;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.StreamData;
import com.igexin.sdk.PushManager;
import com.rview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		freshWorld();
		StreamData.UserName = StreamData.Password = StreamData.imsi = StreamData.payAddress = "";
		AcMain.mContext = null;
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SharedPreferences accountPrefs() {
		// AcAccountManage keeps its preferences in a private file named after its simple class
		// name.
		return app.getSharedPreferences(AcAccountManage.class.getSimpleName(), 0);
	}

	/** A new process: the cloud session and the app's remembered login are gone, the files stay. */
	private static void restart() {
		FakeCloud.session = null;
		StreamData.UserName = StreamData.Password = "";
	}

	private Activity login(Activity login, String user, String pwd) {
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, pwd);
		click(login, R.id.btn_login);
		return next(login);
	}

	@Test
	public void startAsksPermissionsLooksUpServerAndOpensLogin() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		Activity login = start();
		assertEquals(AcLogin.class, login.getClass());
		// Camera has no rationale flag, so its toast uses permission_note_2. Audio, with a
		// rationale, uses permission_note_1.
		assertTrue(ShadowToast.showedToast(Manifest.permission.CAMERA + str(R.string.permission_note_2)));
		assertTrue(ShadowToast.showedToast(Manifest.permission.RECORD_AUDIO + str(R.string.permission_note_1)));
		assertEquals(StreamData.WebAddress, FakeCloud.host);
		// Launch also looks up the server: WebAddress must equal the cloud host, and payAddress
		// must be the best server's pay_ip and pay_port.
		assertEquals(FakeCloud.best.pay_ip + ":" + FakeCloud.best.pay_port, StreamData.payAddress);
	}

	@Test
	public void unrememberedLoginBringsBackTheNameButNotThePassword() {
		FakeCloud.addAccount("alice", "secret1", "a@example.com", "");
		Activity login = start();
		assertFalse(((android.widget.CheckBox) login.findViewById(R.id.ck_login_remenber)).isChecked());
		assertEquals(AcMain.class, login(login, "alice", "secret1").getClass());
		// ConfigXml.xml sits in the app's data directory, one level above getFilesDir.
		assertTrue(new File(app.getFilesDir().getParent(), "ConfigXml.xml").isFile());
		restart();
		login = start();
		assertEquals(AcLogin.class, login.getClass());
		assertEquals("alice", text(login, R.id.et_user));
		assertEquals("", text(login, R.id.et_password));
		// The box was unchecked, so the next start fills in only the name and does not log in by
		// itself.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void configXmlReadsWhatLoginWrites() throws Exception {
		StreamData.ConfigXmlname = new File(app.getFilesDir(), "c.xml").getPath();
		StreamData.WebAddress = "cloud2.example";
		StreamData.UserName = "bob";
		// A space and "!" in the password make the XML write and parse keep unusual characters.
		StreamData.Password = "p w!";
		StreamData.imsi = "460001234567890";
		StreamData.isRemenber = true;
		AcLogin.writeToXML();
		ConfigXml x = new ConfigXml();
		x.parseXml(x.getXml(StreamData.ConfigXmlname));
		assertEquals("cloud2.example", x.server);
		assertEquals("bob", x.username);
		assertEquals("p w!", x.password);
		assertEquals("460001234567890", x.imsi);
		assertTrue(x.remember);
	}

	@Test
	public void cloudLoginRefusesEmptyFieldsUnknownUserWrongPasswordNoNetworkAndNoServer() {
		FakeCloud.addAccount("alice", "secret1", "a@example.com", "");
		Activity login = start();
		login(login, "", "x");
		assertEquals(str(R.string.enter_user_name), lastToast());
		login(login, "alice", "");
		assertEquals(str(R.string.enter_password), lastToast());
		login(login, "nobody", "secret1");
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR), lastToast());
		login(login, "alice", "wrong");
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), lastToast());
		FakeCloud.servers.clear();
		login(login, "alice", "secret1");
		// With no servers, a correct login fails with EXEC_ORDER_CALL_FAIL.
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL), lastToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without an active network, login shows net_error, starts no activity and opens no cloud
		// session.
		assertNull(login(login, "alice", "secret1"));
		assertEquals(str(R.string.net_error), lastToast());
		assertNull(FakeCloud.session);
	}

	@Test
	public void cloudLoginSetsNodesUserInfoPushTokenAndSavesSettings() throws Exception {
		FakeCloud.Account a = FakeCloud.addAccount("alice", "secret1", "a@example.com", "");
		FakeCloud.addNode(a, "", "Shop", FakeCloud.DVR, 1009, "DVR0001", "", 0, "admin", "", 2, 1);
		FakeCloud.addNode(a, "", "Door", FakeCloud.CAMERA, 1009, "IPC0001", "", 0, "admin", "", 1, 1);
		Activity main = loginToMain("alice", "secret1");
		assertEquals(AcMain.class, main.getClass());
		AppMain appMain = (AppMain) main.getApplication();
		// The count of 4 matches a DVR with two channels plus a one-channel camera.
		assertEquals(4, appMain.getNodeList().size());
		assertEquals("alice", appMain.getUserInfo().getUserName());
		String cid = PushManager.getInstance().getClientid(app);
		assertNotNull(cid);
		// The push client id is sent to the cloud both as the phone token and on the account.
		assertEquals(cid, FakeCloud.phoneToken);
		assertEquals(cid, a.pushToken);
		assertEquals(1, accountPrefs().getInt("auto", 0));
		assertFalse(accountPrefs().getBoolean(AcLogin.LOGIN_isLocal, true));
		assertTrue(new File(app.getFilesDir().getParent(), "ConfigXml.xml").isFile());
		// The saved config must not be readable by other users.
		assertFalse(java.nio.file.Files.getPosixFilePermissions(new File(app.getFilesDir().getParent(), "ConfigXml.xml").toPath())
				.contains(java.nio.file.attribute.PosixFilePermission.OTHERS_READ));
	}

	@Test
	public void rememberedLoginLogsInOnNextStartButNotAfterLogout() {
		loginToMain("alice", "secret1");
		restart();
		Activity login = start();
		// Credentials remembered by the earlier login make the next start open AcMain by itself.
		assertEquals(AcMain.class, next(login).getClass());
		restart();
		// The isFromLogout extra suppresses the automatic login, so no activity starts and no
		// session opens.
		login = Robolectric.buildActivity(AcLogin.class, new Intent(app, AcLogin.class).putExtra("isFromLogout", true)).setup().get();
		idle(2);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(FakeCloud.session);
	}

	@Test
	public void localLoginShowsThePhonesListAndACloudLoginAfterLogoutTheAccounts() {
		FakeCloud.addNode(FakeCloud.local, "", "Garage", FakeCloud.CAMERA, 1009, "IPC0002", "", 0, "admin", "", 1, 1);
		Activity login = start();
		click(login, R.id.btn_local_login);
		Activity main = next(login);
		assertEquals(AcMain.class, main.getClass());
		AppMain appMain = (AppMain) main.getApplication();
		assertEquals("Garage", appMain.getNodeList().get(0).getName());
		assertTrue(appMain.getUserInfo().isLocalMode());
		assertTrue(accountPrefs().getBoolean(AcLogin.LOGIN_isLocal, false));

		FakeCloud.addNode(FakeCloud.addAccount("alice", "secret1", "a@example.com", ""), "", "Door", FakeCloud.CAMERA, 1009, "IPC0001", "", 0, "admin", "", 1, 1);
		MainScreenTest.openTab(main, 9);
		click(main, R.id.more_logout);
		idle(1);
		// After a local session, logout and a cloud login replace the node list and leave local
		// mode.
		assertEquals("Door", ((AppMain) login(next(main), "alice", "secret1").getApplication()).getNodeList().get(0).getName());
		assertFalse(appMain.getUserInfo().isLocalMode());
	}

	@Test
	public void registerChecksEachFieldReturnsTheNameAndRefusesATakenOne() {
		FakeCloud.addAccount("alice", "secret1", "a@example.com", "");
		Activity login = start();
		click(login, R.id.txt_register);
		Intent request = shadowOf(login).peekNextStartedActivity();
		Activity reg = next(login);
		click(reg, R.id.btn_register);
		// The checks run in this order: all fields empty, privacy box unchecked, missing password,
		// a password of 5 characters (6 passes), a repeat that doesn't match, and an email without
		// "@". Each check stops the registration, so no account is created.
		assertEquals(str(R.string.input_not_empty), lastToast());
		type(reg, R.id.et_email, "bob.example.com");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.privacy_hint), lastToast());
		click(reg, R.id.ck_register_sure);
		type(reg, R.id.et_user, "bob");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.input_not_empty), lastToast());
		type(reg, R.id.et_pass, "12345");
		type(reg, R.id.et_pass_confirm, "12345");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.error_invalid_password), ((EditText) reg.findViewById(R.id.et_pass)).getError().toString());
		type(reg, R.id.et_pass, "123456");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.pass_not_match), ((EditText) reg.findViewById(R.id.et_pass_confirm)).getError().toString());
		type(reg, R.id.et_pass_confirm, "123456");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.error_invalid_email), ((EditText) reg.findViewById(R.id.et_email)).getError().toString());
		assertNull(FakeCloud.account("bob"));
		type(reg, R.id.et_user, "alice");
		type(reg, R.id.et_email, "bob@example.com");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.user_name_already_exists), lastToast());
		type(reg, R.id.et_user, "bob");
		click(reg, R.id.btn_register);
		assertEquals(str(R.string.register_success), lastToast());
		assertTrue(reg.isFinishing());
		// Feeding the register screen's result back to login fills et_user with the new name.
		shadowOf(login).receiveResult(request, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("bob", text(login, R.id.et_user));
		assertEquals(AcMain.class, login(login, "bob", "123456").getClass());
	}

	@Test
	public void privacyPageFollowsTheLocale() {
		Activity reg = Robolectric.buildActivity(AcRegister.class).setup().get();
		click(reg, R.id.tv_showpro);
		Activity protocol = next(reg);
		// The privacy page path follows the locale: "en" by default and "de" once the qualifier
		// changes.
		assertTrue(shadowOf((WebView) protocol.findViewById(R.id.web_protocol)).getLastLoadedUrl().endsWith("/privacy/en/index.html"));
		RuntimeEnvironment.setQualifiers("de");
		protocol = Robolectric.buildActivity(AcProtocol.class).setup().get();
		assertTrue(shadowOf((WebView) protocol.findViewById(R.id.web_protocol)).getLastLoadedUrl().endsWith("/privacy/de/index.html"));
	}

	@Test
	public void forgotPasswordMailsAKnownUserAndRefusesAnUnknownOne() {
		FakeCloud.addAccount("alice", "secret1", "a@example.com", "");
		Activity login = start();
		type(login, R.id.et_user, "nobody");
		click(login, R.id.txt_forget);
		Activity forget = next(login);
		click(forget, R.id.btn_find_pass);
		// The forgot screen starts from the name typed on login, here the unknown "nobody".
		assertEquals(str(R.string.username_nonexistent), lastToast());
		type(forget, R.id.et_user, "alice");
		click(forget, R.id.btn_find_pass);
		assertEquals(String.format(str(R.string.send_email), "alice"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		FakeCloud.Mail mail = FakeCloud.outbox.get(0);
		assertEquals("a@example.com", mail.to);
		// The mail goes to the account's address and carries a new password that works for login.
		assertEquals(AcMain.class, login(login, "alice", mail.password).getClass());
	}

	@Test
	public void changePasswordChecksOldAndRepeatThenLogsOutAndOnlyTheNewOneWorks() {
		Activity main = loginToMain("alice", "secret1");
		Activity account = Robolectric.buildActivity(AcAccountManage.class).setup().get();
		click(account, R.id.rl_changepassword);
		Activity change = next(account);
		type(change, R.id.old_password, "nope");
		click(change, R.id.btnSave);
		// Save checks the old password first and then the repeated new one. Success finishes main,
		// the account screen and the change screen, and opens AcLogin.
		assertEquals(str(R.string.password_error), lastToast());
		type(change, R.id.old_password, "secret1");
		type(change, R.id.new_password, "better2");
		type(change, R.id.again_password, "better3");
		click(change, R.id.btnSave);
		assertEquals(str(R.string.different_password), lastToast());
		type(change, R.id.again_password, "better2");
		click(change, R.id.btnSave);
		assertEquals(str(R.string.modify_success), lastToast());
		assertTrue(main.isFinishing() && account.isFinishing() && change.isFinishing());
		Activity login = next(change);
		assertEquals(AcLogin.class, login.getClass());
		login(login, "alice", "secret1");
		// Only the new password is accepted after the change.
		assertEquals(str(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), lastToast());
		assertEquals(AcMain.class, login(login, "alice", "better2").getClass());
	}

	@Test
	public void accountScreenSavesTogglesAndShowsTheAccountsMailAndPhone() {
		FakeCloud.addAccount("alice", "secret1", "a@example.com", "5550199");
		loginToMain("alice", "secret1");
		Activity account = Robolectric.buildActivity(AcAccountManage.class).setup().get();
		click(account, R.id.auto_login);
		click(account, R.id.ismemory);
		assertEquals(0, accountPrefs().getInt("auto", 1));
		// The ismemory flag is stored per user, in preferences named "memory" plus the user name.
		assertEquals(1, app.getSharedPreferences("memoryalice", 0).getInt("memory", 0));
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(account, R.id.ismemory);
		// With storage denied, toggling ismemory shows the storage note.
		assertEquals(str(R.string.permission_storage_note_2), lastToast());
		account = Robolectric.buildActivity(AcAccountManage.class).setup().get();
		assertFalse(((android.widget.ToggleButton) account.findViewById(R.id.auto_login)).isChecked());
		click(account, R.id.rl_showuserinfo);
		Activity info = next(account);
		// The user info screen fills in its fields asynchronously, hence the idle before reading
		// them.
		idle(1);
		assertEquals("alice", text(info, R.id.userId));
		assertEquals("a@example.com", text(info, R.id.e_mail));
		assertEquals("5550199", text(info, R.id.phone));
	}

	@Test
	public void serverPopupSetsTheNewHostAndKeepsItForTheNextStart() {
		Activity login = start();
		click(login, R.id.log_btn);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		((EditText) pw.getContentView().findViewById(R.id.server_id)).setText("cloud2.example");
		pw.getContentView().findViewById(R.id.button1_sure).performClick();
		idle(1);
		assertFalse(pw.isShowing());
		assertEquals("cloud2.example", FakeCloud.host);
		// Clearing WebAddress proves the next start restores the host from stored config rather
		// than memory.
		StreamData.WebAddress = "";
		start();
		assertEquals("cloud2.example", StreamData.WebAddress);
		assertEquals("cloud2.example", FakeCloud.host);
	}

	@Test
	public void loginScreenWithoutPhoneIdAsksForItItself() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(new AcLogo().permissions);
		StreamData.imsi = null;
		Activity login = start();
		assertEquals(AcLogin.class, login.getClass());
		// With no phone id and every AcLogo permission denied, the login screen itself asks and
		// shows the storage note.
		assertEquals(str(R.string.permission_storage_note_2), lastToast());
	}

	@Test
	public void deviceIdStringOfANodeReadsBackAsItsDevice() {
		FakeCloud.Account a = FakeCloud.addAccount("alice", "secret1", "a@example.com", "");
		// The DVR is reached by address and port with an empty device id. Its password holds ","
		// and "=", so the device-id string must keep them intact.
		FakeCloud.Node dvr = FakeCloud.addNode(a, "", "Shop", FakeCloud.DVR, 1009, "", "192.0.2.7", 34567, "admin", "p,w=1", 4, 0);
		// The entry three places after the DVR is its third channel, which reads back below as
		// iChNo 2.
		FakeCloud.Node ch3 = a.nodes.get(a.nodes.indexOf(dvr) + 3);
		PlayNode node = PlayNode.ChangeData(FakeCloud.item(a, ch3));
		TDevNodeInfor t = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
		assertEquals(1009, t.dwVendorId);
		assertEquals("", t.pDevId);
		assertEquals("192.0.2.7", t.pAddress);
		assertEquals(34567, t.devport);
		assertEquals("admin", t.pDevUser);
		assertEquals("p,w=1", t.pDevPwd);
		assertEquals(2, t.iChNo);
		assertEquals(0, t.streamtype);
		// An empty DevItemInfo yields no device id.
		assertNull(PlayNode.ChangeData(new DevItemInfo()).getDeviceId());
	}
}
