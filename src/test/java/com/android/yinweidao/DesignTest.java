/*
 * Exercises designing a calendar task made through the server's createtemplatetask call.
 * ActivityDesignCalendar fills a month with a photo from the gallery or the camera plus a text,
 * commits it, and the test checks the uploaded file, the text and the rendered preview in the
 * server's store. Media stands in the device's media store, so the gallery lists exactly the one
 * photo the test wrote. awayAndBack moves two months on and back, so the first month's page is
 * rebuilt and must show its photo and text again. The last tests cover finishing the final month,
 * which offers an order, and a task with no months.
 */
package com.android.yinweidao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yinweidao.constant.Urls;
import com.android.yinweidao.http.data.LICalendarTaskMonth;
import com.android.yinweidao.http.data.LIJob;
import com.android.yinweidao.ui.activity.ActivityCreateOrder;
import com.android.yinweidao.ui.activity.ActivityCustomGallery;
import com.android.yinweidao.ui.activity.ActivityDesignCalendar;
import com.android.yinweidao.ui.activity.ProductDetailActivity;
import com.android.yinweidao.ui.widget.RotateDialog;
import com.android.yinweidao.ui.fragment.FragmentDesignCalendar;
import com.androidquery.util.AQUtility;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.MainApi;
import apiserver.Store;

public class DesignTest extends AppTestBase {

	/** The phone's media store: one row for each photo the test has put on the phone. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets the path before
		 * registering it.
		 */
		static String photo;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, selection and order and always answers one row: _ID 1, DATA the photo's
		 * path, and null for any other requested column.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = MediaStore.Images.Media._ID.equals(columns[i]) ? (Object) 1 : MediaStore.Images.Media.DATA.equals(columns[i]) ? photo : null;
			c.addRow(row);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A user who logs in and creates a task from the first template through the API. */
	private static Map<String, Object> newTask(String phone) throws Exception {
		Map<String, Object> user = user(phone, "", "2", "201", true);
		// Posts the form straight to the server, as the app's create call would.
		HttpURLConnection http = (HttpURLConnection) new URL(Urls.BASEURL + "/index.php").openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		// Starts in January of the current year, from the first template in the store, for the new
		// user.
		out.write(("r=entry/createtemplatetask&work_type=1&start_month=1&start_year=" + java.time.Year.now().getValue()
				+ "&template_id=" + server.store.templates.get(0).get("id") + "&userid=" + user.get("id")).getBytes(StandardCharsets.UTF_8));
		out.close();
		// The JSON reply's "coopid" is the new task's id, which is looked up in store.tasks.
		String id = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject().get("coopid").getAsString();
		synchronized (server.store) {
			return Store.find(server.store.tasks, "id", id);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> months(Map<String, Object> task) {
		return (List<Map<String, Object>>) task.get("data");
	}

	private static ActivityDesignCalendar design(Map<String, Object> task) throws Exception {
		// Only the task id is passed; the test then waits until the month page with its photo view
		// has been built.
		Intent it = new Intent().putExtra(ActivityDesignCalendar.PARAM_TAG_TASK_ID, (String) task.get("id"));
		final ActivityDesignCalendar design = Robolectric.buildActivity(ActivityDesignCalendar.class, it).setup().get();
		waitFor(() -> design.findViewById(R.id.pv_photo) != null);
		return design;
	}

	/** Goes two months on and back, so the first month's view is destroyed and made again; returns it. */
	private static View awayAndBack(ActivityDesignCalendar design, Callable<Boolean> whileAway) throws Exception {
		design.findViewById(R.id.btn_next).performClick();
		design.findViewById(R.id.btn_next).performClick();
		waitFor(whileAway);
		design.findViewById(R.id.btn_last).performClick();
		design.findViewById(R.id.btn_last).performClick();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds the rebuilt view of page 0.
		return design.getSupportFragmentManager().findFragmentByTag("design_calendar").getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_switcher + ":0").getView();
	}

	/** Taps "change photo" and picks the dialog's item: 0 the gallery, 1 the camera. */
	private static ShadowActivity.IntentForResult changePhoto(Activity design, int item) {
		design.findViewById(R.id.btn_change_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(design).getNextStartedActivityForResult();
	}

	/** A 400x300 photo of one colour. */
	private static byte[] photo(int rgb) {
		return MainApi.picture(rgb, 400, 300);
	}

	private static int pixel(String path, int x, int y) throws Exception {
		// The preview path starts with "files/"; the rest is the key in server.store.files. The
		// mask drops the alpha byte, so the colours compare as 0xRRGGBB.
		BufferedImage page = ImageIO.read(new ByteArrayInputStream(server.store.files.get(path.substring("files/".length()))));
		return page.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void monthDesignedWithGalleryPhotoAndTextIsCommittedAndShownAsTheWork() throws Exception {
		Map<String, Object> task = newTask("13700007701");
		Map<String, Object> month = months(task).get(0);
		// Writes a red 400x300 photo into DCIM and registers Media under MediaStore.AUTHORITY, so
		// the gallery finds that one file.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File photo = new File(dcim, "beach.png");
		Files.write(photo.toPath(), photo(0xff0000));
		Media.photo = photo.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		final ActivityDesignCalendar design = design(task);
		ShadowActivity.IntentForResult pick = changePhoto(design, 0);
		ActivityController<ActivityCustomGallery> galleryCtl = Robolectric.buildActivity(ActivityCustomGallery.class, pick.intent).setup();
		final GridView shown = (GridView) galleryCtl.get().findViewById(R.id.gv_gallery);
		// Waits until the gallery grid shows the single photo.
		waitFor(() -> shown.getChildCount() == 1);
		// the phone turns: the new screen is handed the loader's cursor again
		ActivityCustomGallery gallery = galleryCtl.recreate().get();
		final GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
		waitFor(() -> grid.getChildCount() == 1);
		// Picking the photo finishes the gallery; its result is delivered to the design screen
		// below.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(gallery.isFinishing());
		// The photo view of page 0 is held before leaving, so the test can wait on that old view
		// while it is off screen.
		final ImageView loading = (ImageView) ((ViewPager) design.findViewById(R.id.vp_switcher)).getChildAt(0)
				.findViewById(R.id.pv_photo);
		// AQuery hands an exception thrown in an image callback to this handler
		final List<Throwable> reported = new ArrayList<Throwable>();
		AQUtility.setExceptionHandler((thread, e) -> reported.add(e));
		shadowOf(design).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// the photo comes while its month's view is away, and again when the view is back
		View page = awayAndBack(design, () -> ((BitmapDrawable) loading.getDrawable()).getBitmap() != null);
		AQUtility.setExceptionHandler(null);
		// No exception reached AQuery's handler while the photo loaded into the view that had been
		// left.
		assertEquals("[]", reported.toString());

		// Tapping the text opens an input dialog; committing it puts the text on the page.
		page.findViewById(R.id.tv_text).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_text)).setText("新年快乐");
		input.findViewById(R.id.btn_commit_input).performClick();
		waitFor(() -> "新年快乐".equals(((TextView) page.findViewById(R.id.tv_text)).getText().toString()));
		// Away and back again: the rebuilt page must show the text and the photo once more.
		final View back = awayAndBack(design, () -> true);
		waitFor(() -> "新年快乐".equals(((TextView) back.findViewById(R.id.tv_text)).getText().toString()));
		final ImageView pv = (ImageView) back.findViewById(R.id.pv_photo);
		waitFor(() -> pv.getDrawable() != null);

		// Commit uploads the month; once the upload is done the button reads "编辑".
		design.findViewById(R.id.btn_commit).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("编辑", ((Button) design.findViewById(R.id.btn_commit)).getText().toString());
		// the spinner that showed the upload tips, shown again plainly, shows none
		RotateDialog spinner = null;
		// Keeps the last RotateDialog among the dialogs shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			spinner = d instanceof RotateDialog ? (RotateDialog) d : spinner;
		spinner.show();
		assertEquals(View.GONE, spinner.findViewById(R.id.tv_loading).getVisibility());
		spinner.dismiss();
		// The month record and its job share the same id.
		Map<String, Object> job = Store.find(server.store.jobs, "id", month.get("id"));
		// The uploaded file holds exactly the photo's bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store.files.get(job.get("fdFileID")));
		assertEquals("新年快乐", month.get("fdTxtText"));
		assertEquals(job.get("fdURL"), month.get("fdEditURL"));
		// the photo fills its 440x520 box's width (440x330), centred at (260, 300)
		String preview = (String) job.get("fdURL");
		assertEquals(0xff0000, pixel(preview, 260, 300));
		// A 440x330 photo centred at (260, 300) covers x 40 to 480 and y 135 to 465, so (45, 140)
		// is 5 pixels inside its top-left corner. (260, 120) is 15 pixels above its top edge and
		// must not be red.
		assertEquals(0xff0000, pixel(preview, 45, 140));
		assertNotEquals(0xff0000, pixel(preview, 260, 120));

		// The product detail screen for the task lists the committed work as one row named after
		// the month, and the friends list starts with the owner's phone.
		Intent it = new Intent().putExtra("productid", (String) task.get("id")).putExtra("productName", "my calendar");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, it).setup().get();
		final AdapterView<?> products = (AdapterView<?>) detail.findViewById(R.id.product_list);
		waitFor(() -> products.getAdapter().getCount() == 1);
		View row = products.getAdapter().getView(0, null, products);
		assertEquals(month.get("fdName"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		AdapterView<?> friends = (AdapterView<?>) detail.findViewById(R.id.friends_list);
		assertEquals("13700007701", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.phone)).getText().toString());
	}

	@Test
	public void lastMonthTakenByCameraFinishesTheCalendarAndOffersTheOrder() throws Exception {
		Map<String, Object> task = newTask("13700007702");
		synchronized (server.store) {
			// subList(1, 12) covers months 1 to 11, marking them done with an edit URL, so only
			// month 0, the one that opens, is left to design.
			for (Map<String, Object> m : months(task).subList(1, 12)) {
				m.put("fdStatus", 1);
				m.put("fdEditURL", m.get("fdURL"));
			}
		}
		ActivityDesignCalendar design = design(task);
		// Committing without a photo is refused on the device.
		design.findViewById(R.id.btn_commit).performClick();
		assertEquals("请先选择一张照片", ShadowToast.getTextOfLatestToast());

		ShadowActivity.IntentForResult shot = changePhoto(design, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera intent names its output uri. The test writes a green photo there as a camera
		// would, then reports RESULT_OK with no data.
		Files.write(new File(output.getPath()).toPath(), photo(0x00ff00));
		shadowOf(design).receiveResult(shot.intent, Activity.RESULT_OK, null);
		design.findViewById(R.id.btn_commit).performClick();
		// Committing the last month brings up a dialog with an order button, and the task's
		// coopstatus becomes "2".
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_order) != null);
		assertEquals("2", task.get("coopstatus"));

		ShadowDialog.getLatestDialog().findViewById(R.id.btn_order).performClick();
		Intent order = shadowOf(design).getNextStartedActivity();
		assertEquals(ActivityCreateOrder.class.getName(), order.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<LIJob> jobs = (List<LIJob>) order.getSerializableExtra(ActivityCreateOrder.PRAMA_TAG_JOBS);
		assertEquals(task.get("id"), jobs.get(0).getId());
		assertEquals(((Number) task.get("fdPrice")).doubleValue(), jobs.get(0).getPrice(), 0.001);
		assertTrue(design.isFinishing());
	}

	@Test
	public void aTaskWithNoMonthsOpensWithNoPage() throws Exception {
		user("13700007703", "", "2", "201", true);
		FragmentDesignCalendar f = new FragmentDesignCalendar();
		// An empty month list gives a pager with zero pages.
		f.setCalendarTaskData(new ArrayList<LICalendarTaskMonth>());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewPager) host.findViewById(R.id.vp_switcher)).getAdapter().getCount());
	}
}
