/*
 * Robolectric tests for local pictures and videos made in live view and for the demo device list.
 * `setUp` builds a fake cloud account with one camera, wipes the user folder and clears static
 * list caches. `shootInLiveView` then makes two snapshots and one recording for the grid, delete,
 * viewer and player tests. `waitFor` and `until` alternate real sleeps with main-looper time so
 * worker threads and posted UI work both advance. Activities opened through `login` or added later
 * are paused in `tearDown`. The demo tests follow `AcTest` into `AcTestPlay` through a controller
 * to check playback state and the RTS client count.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Player.Core.FakeDevices;
import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.Config;
import com.garlatia.entity.MediaListItem;
import com.garlatia.fragment.FgImageList;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgPlay;
import com.garlatia.utils.LocalFile;
import com.rview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local pictures and videos made in live view (grid, delete, viewer, player) and the demo devices. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndDemoTest {
	/**
	 * Activities paused after each test, so players started during the test are paused before the
	 * next one runs.
	 */
	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void setUp() {
		AppTestSupport.freshWorld();
		FakeCloud.Account a = FakeCloud.addAccount("mia", "pw", "mia@example.com", "5550100");
		FakeDevices.add("CAM1", "admin", "123", 1);
		FakeCloud.addNode(a, "", "Door", FakeCloud.CAMERA, 1009, "CAM1", "", 0, "admin", "123", 1, 1);
		// Removes the user folder under `Config.ROOT` so files left by an earlier test do not show
		// up in the counts asserted here.
		delete(new File(Config.ROOT, "mia"));
		// Static list caches outlive activities, so they are reset here to make each screen load
		// its files again.
		FgImageList.isLoadData = true;
		FgImageList.data = AcImageList.data = null;
		AcTest.list = null;
	}

	@After
	public void tearDown() {
		for (Activity act : opened) getInstrumentation().callActivityOnPause(act);
		// After the pauses, two seconds of looper and real time let pending worker and UI work
		// finish before the next test.
		waitFor(() -> false, 2000);
	}

	/**
	 * Depth first: `listFiles` returns null for a plain or missing file, so recursion stops there,
	 * and each folder is emptied before its own delete.
	 */
	private static void delete(File f) {
		File[] in = f.listFiles();
		if (in != null) for (File c : in) delete(c);
		f.delete();
	}

	/** Runs the main looper 100 ms at a time (with real time for worker threads) until c holds; false after ms. */
	private static boolean waitFor(BooleanSupplier c, int ms) {
		// Each pass sleeps 20 ms of real time for worker threads, then advances the main looper by
		// 100 ms; `t` counts looper time, so `ms` = 2000 allows 20 passes plus the final check.
		for (int t = 0; t < ms; t += 100) {
			if (c.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return c.getAsBoolean();
	}

	private static void until(BooleanSupplier c) {
		// A 10 000 ms budget gives up to 100 passes of the `waitFor` loop before failing with
		// "timed out".
		assertTrue("timed out", waitFor(c, 10000));
	}

	private AcMain login() {
		AcMain main = (AcMain) AppTestSupport.loginToMain("mia", "pw");
		opened.add(main);
		return main;
	}

	/**
	 * Clicks a drawer row, then runs the main looper so the fragment swap is done before the
	 * caller looks at `main_content`.
	 */
	private static void tab(AcMain main, int row) {
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
	}

	private static View tabView(AcMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
	}

	/**
	 * Measures and lays out the whole window at the screen size, so grid cells exist as children
	 * for `getChildAt` and the image view has real bounds for touch tests.
	 */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, m.widthPixels, m.heightPixels);
	}

	/** Door (from the device list) plays in the live tab; two snapshots, then a recording started and stopped there. */
	private static void shootInLiveView(AcMain main) {
		// Tab row 1 lists the devices. Its first row opens live view on Door, and the tab views
		// below are taken from the fragment that replaced the list.
		tab(main, 1);
		FgMkListManager list = (FgMkListManager) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		until(() -> list.nodeList.size() > 0);
		((ListView) list.getView().findViewById(R.id.lvLive)).performItemClick(null, 0, 0);
		FgPlay fg = (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		until(() -> fg.getPlayLayout().isPlayed());
		View snap = fg.getView().findViewById(R.id.btn_snap), record = fg.getView().findViewById(R.id.btn_record);
		// The waits space the clicks apart, so two snapshots and one recording of about a second
		// are made; later tests expect three cells from this.
		waitFor(() -> false, 500);
		snap.performClick();
		waitFor(() -> false, 500);
		snap.performClick();
		record.performClick();
		waitFor(() -> false, 1000);
		record.performClick();
	}

	private static GridView grid(View root) {
		return (GridView) root.findViewById(R.id.menu_gridView);
	}

	/** The grid of a pictures screen once loaded with every thumbnail made, laid out. */
	private static GridView loaded(Activity a, View root, Supplier<List<MediaListItem>> data) {
		// Waits until the adapter holds as many items as the data list and every item has its
		// thumbnail bitmap. A further 300 ms then passes before layout so the cells are drawn from
		// finished data.
		until(() -> grid(root).getAdapter() != null && grid(root).getAdapter().getCount() == data.get().size()
				&& data.get().stream().allMatch(i -> i.bmp != null));
		waitFor(() -> false, 300);
		layout(a);
		return grid(root);
	}

	/**
	 * Returns the index of the first video or the first picture; tests rely on there being at
	 * least one of each.
	 */
	private static int first(List<MediaListItem> data, boolean video) {
		for (int i = 0; i < data.size(); i++) if (data.get(i).isVideo == video) return i;
		throw new AssertionError("no such cell");
	}

	private static Activity open(Activity from, GridView grid, int position) {
		// `getChildAt(position)` equals the item only because the grid was laid out with every
		// cell visible; the position is also used as the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return AppTestSupport.next(from);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The viewer once its picture is shown. */
	private static AcImageViewer shown(Activity viewer, String number) {
		until(() -> text(viewer, R.id.number_photos).equals(number));
		ImageView img = (ImageView) viewer.findViewById(R.id.img);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// The shown bitmap is expected to be scaled to the full screen width.
		assertEquals(viewer.getResources().getDisplayMetrics().widthPixels, b.getWidth());
		return (AcImageViewer) viewer;
	}

	@Test
	public void picturesTabShowsWhatLiveViewMade() {
		AcMain main = login();
		tab(main, 4);
		until(() -> grid(tabView(main)).getAdapter() != null);
		// With no files made yet, loading the tab toasts the none-files message.
		assertEquals(main.getString(R.string.none_files), AppTestSupport.lastToast());

		shootInLiveView(main);
		tab(main, 4);
		GridView grid = loaded(main, tabView(main), () -> FgImageList.data);
		// Three cells: two snapshots and one recording. The names must equal the files found under
		// the user image folder.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(new HashSet<>(LocalFile.GetMatchExtFiles(Config.UserImageDir)), FgImageList.data.stream().map(i -> i.fileName).collect(Collectors.toSet()));
		int video = first(FgImageList.data, true);
		assertTrue(FgImageList.data.get(video).fileName.endsWith(".mp4"));
		assertTrue(new File(FgImageList.data.get(video).fileName).length() > 0);
		// Only the video cell shows the `video_img` badge; picture cells have it `GONE`.
		for (int i = 0; i < 3; i++)
			assertEquals(i == video ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.video_img).getVisibility());
	}

	/** Edit on a loaded grid, then the video and a picture ticked and deleted: the one file left is shown. */
	private static void deleteVideoAndPicture(Activity a, View root, Supplier<List<MediaListItem>> data) {
		GridView grid = loaded(a, root, data);
		// The first press of `menu_btn1` enters edit mode and, with nothing ticked, toasts the
		// select tip; the second press after ticking deletes.
		root.findViewById(R.id.menu_btn1).performClick();
		assertEquals(a.getString(R.string.tips_select), AppTestSupport.lastToast());

		int video = first(data.get(), true), picture = first(data.get(), false);
		File gone1 = new File(data.get().get(video).fileName), gone2 = new File(data.get().get(picture).fileName);
		grid.getChildAt(video).findViewById(R.id.gp_ck).performClick();
		grid.getChildAt(picture).findViewById(R.id.gp_ck).performClick();
		root.findViewById(R.id.menu_btn1).performClick();
		until(() -> a.getString(R.string.delete_success).equals(AppTestSupport.lastToast()));
		assertFalse(gone1.exists());
		assertFalse(gone2.exists());
		grid = loaded(a, root, data);
		assertEquals(1, grid.getAdapter().getCount());
		// After the reload, the single grid item must be the single file left on disk.
		assertEquals(LocalFile.GetMatchExtFiles(Config.UserImageDir).get(0), data.get().get(0).fileName);
	}

	@Test
	public void tickedCellsAreDeleted() {
		AcMain main = login();
		shootInLiveView(main);
		tab(main, 4);
		deleteVideoAndPicture(main, tabView(main), () -> FgImageList.data);
	}

	@Test
	public void pictureOpensInViewerAndVideoInPlayer() {
		AcMain main = login();
		shootInLiveView(main);
		tab(main, 4);
		GridView grid = loaded(main, tabView(main), () -> FgImageList.data);
		// Only the two pictures are numbered in the viewer. Paging wraps both ways: next from 2/2
		// gives 1/2, and last from 1/2 gives 2/2.
		AcImageViewer viewer = shown(open(main, grid, first(FgImageList.data, false)), "1/2");
		opened.add(viewer);
		AppTestSupport.click(viewer, R.id.next_photo);
		shown(viewer, "2/2");
		AppTestSupport.click(viewer, R.id.next_photo);
		shown(viewer, "1/2");
		AppTestSupport.click(viewer, R.id.last_photo);
		shown(viewer, "2/2");

		layout(viewer);
		ImageView img = (ImageView) viewer.findViewById(R.id.img);
		float base = values(img)[Matrix.MSCALE_X];
		// Pinch: the two pointers start 100 px apart (x 100 and 200) and spread to 200 px (x 50
		// and 250), so the ratio of 2 should double the scale.
		touch(img, MotionEvent.ACTION_DOWN, 100, 150);
		touch(img, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 200, 150);
		touch(img, MotionEvent.ACTION_MOVE, 50, 150, 250, 150);
		touch(img, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 150, 250, 150);
		touch(img, MotionEvent.ACTION_UP, 50, 150);
		assertEquals(2 * base, values(img)[Matrix.MSCALE_X], 0.01f);
		float x = values(img)[Matrix.MTRANS_X];
		// A one-finger drag of 30 px to the right should shift the x translation by exactly 30.
		touch(img, MotionEvent.ACTION_DOWN, 150, 150);
		touch(img, MotionEvent.ACTION_MOVE, 180, 150);
		assertEquals(x + 30, values(img)[Matrix.MTRANS_X], 0.01f);
		touch(img, MotionEvent.ACTION_UP, 180, 150);
		// This pinch shrinks the gap from 200 px to 50 px, a quarter, which would give 0.5 × base
		// from 2 × base; the expected scale is base, so zoom-out is expected to stop at the
		// starting scale.
		touch(img, MotionEvent.ACTION_DOWN, 100, 150);
		touch(img, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 300, 150);
		touch(img, MotionEvent.ACTION_MOVE, 150, 150, 200, 150);
		assertEquals(base, values(img)[Matrix.MSCALE_X], 0.01f);

		// The video cell opens `AcVideoPlayback`, titled with the file name and playing the full
		// path.
		String path = FgImageList.data.get(first(FgImageList.data, true)).fileName;
		Activity player = open(main, grid, first(FgImageList.data, true));
		assertTrue(player instanceof AcVideoPlayback);
		assertEquals(new File(path).getName(), text(player, R.id.tv_title));
		assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
		AppTestSupport.click(player, R.id.back_btn);
		assertTrue(player.isFinishing());
	}

	private static float[] values(ImageView img) {
		float[] v = new float[9];
		img.getImageMatrix().getValues(v);
		return v;
	}

	private static void touch(View v, int action, float... xy) {
		// `xy` holds x,y pairs, one per pointer; pointer ids are 0..n-1. For the POINTER_DOWN and
		// POINTER_UP actions, callers shift index 1 into the action to name the second pointer.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// All other event fields are zero or 1 (times, meta and button state, precision, device,
		// edge flags, source, flags). The event is recycled after dispatch because it came from
		// the pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void moreImagesListsFilesAndItsViewerShowsThem() {
		AcMain main = login();
		tab(main, 9);
		// More → `rl_image` opens the separate image list screen; with no files it gives the same
		// none-files toast and closes on back.
		tabView(main).findViewById(R.id.rl_image).performClick();
		Activity empty = AppTestSupport.next(main);
		until(() -> grid(empty.getWindow().getDecorView()).getAdapter() != null);
		assertEquals(main.getString(R.string.none_files), AppTestSupport.lastToast());
		AppTestSupport.click(empty, R.id.back_btn);
		assertTrue(empty.isFinishing());

		shootInLiveView(main);
		tab(main, 9);
		tabView(main).findViewById(R.id.rl_image).performClick();
		Activity images = AppTestSupport.next(main);
		GridView grid = loaded(images, images.getWindow().getDecorView(), () -> AcImageList.data);
		assertEquals(3, grid.getAdapter().getCount());
		// The More screen fills `AcImageList.data`, so the tab's own cache stays null.
		assertNull(FgImageList.data);
		shown(open(images, grid, first(AcImageList.data, false)), "1/2");
	}

	@Test
	public void moreImagesDeletesTickedFilesAndShowsTheOneLeft() {
		AcMain main = login();
		shootInLiveView(main);
		tab(main, 9);
		tabView(main).findViewById(R.id.rl_image).performClick();
		Activity images = AppTestSupport.next(main);
		deleteVideoAndPicture(images, images.getWindow().getDecorView(), () -> AcImageList.data);
	}

	@Test
	public void unmakeableFolderThenEditShowsSelectTip() throws Exception {
		AcMain main = login();
		// A plain file takes the image folder's place, so the folder cannot be made. Both the tab
		// and the More screen are then expected to toast the fixed error text, and then the select
		// tip on edit.
		File dir = new File(Config.UserImageDir);
		delete(dir);
		assertTrue(dir.createNewFile());
		tab(main, 4);
		until(() -> "无法创建访问SD卡内容".equals(AppTestSupport.lastToast()));
		tabView(main).findViewById(R.id.menu_btn1).performClick();
		assertEquals(main.getString(R.string.tips_select), AppTestSupport.lastToast());

		tab(main, 9);
		tabView(main).findViewById(R.id.rl_image).performClick();
		Activity images = AppTestSupport.next(main);
		until(() -> "无法创建访问SD卡内容".equals(AppTestSupport.lastToast()));
		AppTestSupport.click(images, R.id.menu_btn1);
		assertEquals(main.getString(R.string.tips_select), AppTestSupport.lastToast());
	}

	@Test
	public void viewerWithPresetPictureOrNoListIgnoresPagingAndTakesTouch() {
		// A preset 200×100 bitmap and no file list: the first touch switches the image to `MATRIX`
		// scaling, and the paging clicks must not throw.
		AcImageViewer.setDrawable(new BitmapDrawable(null, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		ActivityController<AcImageViewer> c = Robolectric.buildActivity(AcImageViewer.class).setup();
		AcImageViewer v = c.get();
		layout(v);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		touch(img, MotionEvent.ACTION_DOWN, 100, 50);
		assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());
		AppTestSupport.click(v, R.id.next_photo);
		AppTestSupport.click(v, R.id.last_photo);
		c.destroy();

		// A second viewer, built after the first is destroyed and given no list, is expected to
		// show no drawable even after paging clicks.
		v = Robolectric.buildActivity(AcImageViewer.class).setup().get();
		waitFor(() -> false, 300);
		AppTestSupport.click(v, R.id.next_photo);
		AppTestSupport.click(v, R.id.last_photo);
		assertNull(((ImageView) v.findViewById(R.id.img)).getDrawable());
	}

	/** More → rl_test: the demo list once searched and every preview loaded. */
	private static AcTest demoList(AcMain main) {
		tab(main, 9);
		tabView(main).findViewById(R.id.rl_test).performClick();
		AcTest test = (AcTest) AppTestSupport.next(main);
		// The progress dialog closes once the demo search has finished, so the list and its
		// previews can be checked.
		until(() -> !test.pd.isShowing());
		return test;
	}

	/** AcTestPlay as the row click of the demo list starts it, with its controller (to end it as the system does). */
	private static ActivityController<AcTestPlay> play(AcTest test, int row) {
		((ListView) test.findViewById(R.id.lvLive)).performItemClick(null, row, row);
		// Robolectric only records the started intent, so `AcTestPlay` is built from it by hand;
		// the controller lets tests run pause, stop and destroy themselves.
		return Robolectric.buildActivity(AcTestPlay.class, shadowOf(test).getNextStartedActivity()).setup();
	}

	private static boolean showsFrame(AcTestPlay p, int page) {
		ImageView v = (ImageView) p.findViewById(page);
		// The `page` number is also the view id of that page's `ImageView` (0 or 1). A frame
		// counts as shown when the player state is 2 and that view holds a 640-pixel-wide bitmap.
		return p.playCore.PlayCoreGetCameraPlayerState() == 2 && v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 640;
	}

	@Test
	public void demoListPlaysSwipesStopsAndLeaves() throws Exception {
		AcMain main = login();
		AcTest test = demoList(main);
		ListView lv = (ListView) test.findViewById(R.id.lvLive);
		assertEquals(View.VISIBLE, lv.getVisibility());
		Thread.sleep(1500); // both previews load while their row updates still wait on the UI thread
		// Each of the two rows must have its own preview bitmap, named Demo 1 and Demo 2 in order.
		until(() -> test.testAdapter.listMap[0] != null && test.testAdapter.listMap[1] != null);
		assertNotSame(test.testAdapter.listMap[0], test.testAdapter.listMap[1]);
		for (int i = 0; i < 2; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals("Demo " + (i + 1), ((TextView) row.findViewById(R.id.show_name)).getText().toString());
			assertSame(test.testAdapter.listMap[i], ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_img)).getDrawable()).getBitmap());
		}

		// Row 1 opens on Demo 2; paging to item 0 retitles to Demo 1 and plays that demo.
		ActivityController<AcTestPlay> c = play(test, 1);
		AcTestPlay p = c.get();
		assertEquals("Demo 2", text(p, R.id.tv_title));
		until(() -> showsFrame(p, 1));
		((android.support.v4.view.ViewPager) p.findViewById(R.id.guidePages)).setCurrentItem(0);
		assertEquals("Demo 1", text(p, R.id.tv_title));
		until(() -> showsFrame(p, 0));

		// The first `demo_play` click is expected to move the player to state 4; the second brings
		// frames back.
		AppTestSupport.click(p, R.id.demo_play);
		assertEquals(4, p.playCore.PlayCoreGetCameraPlayerState());
		AppTestSupport.click(p, R.id.demo_play);
		until(() -> showsFrame(p, 0));

		AppTestSupport.click(p, R.id.back_btn);
		assertTrue(p.isFinishing());
		// After back and the full teardown, the player is expected to settle in state 4.
		c.pause().stop().destroy();
		until(() -> p.playCore.PlayCoreGetCameraPlayerState() == 4);
	}

	@Test
	public void demoWithoutSessionPlaysThroughItsOwnRtsClient() {
		AcMain main = login();
		AcTest test = demoList(main);
		// Releasing the shared session makes `AcTestPlay` open its own RTS client: the open count
		// rises by one while playing and drops back after destroy.
		ClientCore.getInstance().RelaseClient();
		int open = PlayerClient.rtsOpen();
		ActivityController<AcTestPlay> c = play(test, 0);
		AcTestPlay p = c.get();
		until(() -> "Demo 1".equals(text(p, R.id.tv_title)));
		until(() -> showsFrame(p, 0));
		assertEquals(open + 1, PlayerClient.rtsOpen());
		AppTestSupport.click(p, R.id.back_btn);
		c.pause().stop().destroy();
		until(() -> PlayerClient.rtsOpen() == open);
	}

	/** Left while its own RTS client still connects, or with the connection's news still queued: no polling and no playback after. */
	@Test
	public void demoLeftWhileLanConnectsStopsPollingAndStartsNothing() throws Exception {
		// Destroyed 200 ms after start, while its own client still connects; the check waits until
		// no thread of an `AcTestPlay` inner or anonymous class is running.
		AcTest test = demoList(login());
		ClientCore.getInstance().RelaseClient();
		ActivityController<AcTestPlay> c = play(test, 0);
		Thread.sleep(200);
		c.pause().stop().destroy();
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(AcTestPlay.class.getName() + "$")));

		// Here the connection finishes first and its message waits in the queue; running that
		// message after destroy must leave the title unchanged.
		c = play(test, 1);
		AcTestPlay p = c.get();
		String title = text(p, R.id.tv_title);
		Thread.sleep(1500); // connected; its message waits on the UI thread
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(title, text(p, R.id.tv_title));
	}

	@Test
	public void noDemoDevicesShowsNodataerro() {
		// With no demo devices, the list stays invisible and the no-data toast is shown.
		FakeCloud.demoDevices.clear();
		AcTest test = demoList(login());
		assertEquals(View.INVISIBLE, test.findViewById(R.id.lvLive).getVisibility());
		assertEquals(test.getString(R.string.nodataerro), AppTestSupport.lastToast());
	}

	@Test
	public void getMatchExtFilesFindsPicturesAndVideosInSubfolders() throws Exception {
		// Files sit at three depths, with upper- and lower-case extensions. `notes.txt` and an
		// empty folder are added so the scan must skip them, and a missing folder must yield an
		// empty list.
		File root = new File(Config.ROOT, "mia/scan"), sub = new File(root, "DVR/CH1");
		assertTrue(sub.mkdirs());
		String[] media = { "a.jpg", "DVR/b.JPEG", "DVR/CH1/c.png", "DVR/CH1/d.bmp", "DVR/CH1/e.mp4" };
		for (String n : media) assertTrue(new File(root, n).createNewFile());
		assertTrue(new File(sub, "notes.txt").createNewFile());
		assertTrue(new File(root, "DVR/empty").mkdirs());
		HashSet<String> want = new HashSet<>();
		for (String n : media) want.add(new File(root, n).getAbsolutePath());
		assertEquals(want, new HashSet<>(LocalFile.GetMatchExtFiles(root.getPath())));
		assertTrue(LocalFile.GetMatchExtFiles(new File(root, "missing").getPath()).isEmpty());
	}
}
