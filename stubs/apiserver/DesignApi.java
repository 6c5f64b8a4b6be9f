/*
 * Part of the API stand-in server (see ApiServer): designing a task's months and showing the
 * finished work (entry/taskdetail, entry/commitjob, entry/viewprint). Tasks and their months are
 * the rows that TemplateApi puts in Store.tasks.
 *
 * entry/commitjob takes the month's design (photo_detail: jobid, coopid, resize_percent, rotate,
 * position {x, y} of the photo's centre and text {value, size, color, position}, all in the
 * month picture's pixels) and the photo itself (multipart "photo"). The server keeps the photo in
 * Store.files, draws the month's page (background, photo, date picture and text) as its preview
 * and marks the month designed (fdStatus 1, fdEditURL the preview). A committed job in Store.jobs
 * has these keys:
 *   id, fdJobID   the month's job id
 *   coopid        the task's id
 *   fdUserID, fdLogin   the designer's user id and phone
 *   fdName        the month's name
 *   fdURL, fdPic  the preview picture (CommitJob and ProductDetail)
 *   tmpfile       the task's cover
 *   fdFileID      the uploaded photo
 *   photo_detail  the design as the app sent it
 * When every month of a task is designed the task is finished (coopstatus "2", fdStatus 2) and the
 * reply's status is 1.
 */
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DesignApi {

	static void register(final ApiServer server) {
		final Store store = server.store;
		server.on("entry/taskdetail", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				Map<String, Object> task = task(store, req.need("task_id"));
				String phone = (String) user.get("fdPhone");
				if (!designers(task).contains(phone))
					throw new ApiServer.ApiException("你不是这个任务的设计者");
				// a surprise keeps each friend's pages hidden from the others until the calendar is finished
				boolean hide = surprise(task) && !"2".equals(task.get("coopstatus"));
				List<Map<String, Object>> months = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> month : months(task)) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(month);
					if (hide && !phone.equals(month.get("fdPhone")))
						copy.put("fdEditURL", "");
					months.add(copy);
				}
				Map<String, Object> fields = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "id", "pid", "faceurl", "fdPrice", "fdTemplateID", "fdCreatorID", "fdName",
						"coopstatus", "nums" })
					fields.put(key, task.get(key));
				fields.put("data", months);
				return ApiServer.fields(fields);
			}
		});

		server.on("entry/commitjob", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				JsonObject detail;
				try {
					detail = JsonParser.parseString(req.need("photo_detail")).getAsJsonObject();
				} catch (JsonParseException | IllegalStateException e) {
					throw new ApiServer.ApiException("设计数据不正确");
				}
				Map<String, Object> task = task(store, string(detail, "coopid"));
				if ("3".equals(task.get("coopstatus")))
					throw new ApiServer.ApiException("任务已取消");
				Map<String, Object> month = Store.find(months(task), "id", string(detail, "jobid"));
				if (month == null)
					throw new ApiServer.ApiException("这个月份不在任务中");
				byte[] photo = req.files.get("photo");
				BufferedImage image = null;
				try {
					image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
				} catch (IOException e) {
					image = null;
				}
				if (image == null)
					throw new ApiServer.ApiException("请上传照片");
				byte[] page;
				String text;
				try {
					page = MainApi.png(page(store, month, detail, image));
					text = detail.getAsJsonObject("text").get("value").getAsString();
				} catch (RuntimeException e) {
					throw new ApiServer.ApiException("设计数据不正确");
				}
				String jobId = String.valueOf(month.get("id"));
				String version = store.nextId();
				String photoName = "job" + jobId + "_" + version + "_photo";
				String preview = "files/job" + jobId + "_" + version + ".png";
				store.files.put(photoName, photo);
				store.files.put(preview.substring(6), page);
				month.put("fdEditURL", preview);
				month.put("fdFileID", photoName);
				month.put("fdStatus", 1);
				month.put("fdTxtText", text);

				Map<String, Object> designer = Store.find(store.users, "fdPhone", month.get("fdPhone"));
				Map<String, Object> job = Store.find(store.jobs, "id", jobId);
				if (job == null) {
					job = Store.row("id", jobId, "fdJobID", jobId, "coopid", task.get("id"));
					store.jobs.add(job);
				}
				job.put("fdUserID", designer == null ? "" : designer.get("id"));
				job.put("fdLogin", month.get("fdPhone"));
				job.put("fdName", month.get("fdName"));
				job.put("fdURL", preview);
				job.put("fdPic", preview);
				job.put("tmpfile", task.get("faceurl"));
				job.put("fdFileID", photoName);
				job.put("photo_detail", req.get("photo_detail"));

				int status = 1;
				for (Map<String, Object> m : months(task))
					if (!"1".equals(String.valueOf(m.get("fdStatus"))))
						status = 0;
				if (status == 1) {
					task.put("coopstatus", "2");
					task.put("fdStatus", 2);
				}
				return ApiServer.fields(Store.row("status", status, "fdURL", preview));
			}
		});

		server.on("entry/viewprint", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = AccountApi.user(store, req);
				Map<String, Object> task = task(store, req.need("coopid"));
				boolean hide = surprise(task) && !"2".equals(task.get("coopstatus"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> month : months(task)) {
					Map<String, Object> job = Store.find(store.jobs, "id", month.get("id"));
					if (job == null || hide && !String.valueOf(user.get("fdPhone")).equals(job.get("fdLogin")))
						continue;
					rows.add(Store.row("fdJobID", job.get("fdJobID"), "fdLogin", job.get("fdLogin"), "fdName",
							job.get("fdName"), "fdPic", job.get("fdPic"), "fdUserID", job.get("fdUserID"), "tmpfile",
							job.get("tmpfile")));
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("rows", rows);
				data.put("total", rows.size());
				return ApiServer.ok(data);
			}
		});
	}

	static Map<String, Object> task(Store store, String id) throws ApiServer.ApiException {
		Map<String, Object> task = Store.find(store.tasks, "id", id);
		if (task == null)
			throw new ApiServer.ApiException("任务不存在");
		return task;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> months(Map<String, Object> task) {
		return (List<Map<String, Object>>) task.get("data");
	}

	@SuppressWarnings("unchecked")
	private static List<String> designers(Map<String, Object> task) {
		return (List<String>) task.get("designers");
	}

	private static boolean surprise(Map<String, Object> task) {
		return "3".equals(String.valueOf(task.get("fdWorkType")));
	}

	private static String string(JsonObject o, String key) throws ApiServer.ApiException {
		if (!o.has(key) || o.get(key).isJsonNull())
			throw new ApiServer.ApiException("设计数据不正确");
		return o.get(key).getAsString();
	}

	/** The month's page as it will be printed: background, the photo in its box, date picture, text. */
	private static BufferedImage page(Store store, Map<String, Object> month, JsonObject detail, BufferedImage photo) {
		int width = number(month, "fdPicWidth");
		int height = number(month, "fdPicHeight");
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		BufferedImage background = picture(store, month.get("fdURL"));
		if (background != null)
			g.drawImage(background, 0, 0, width, height, null);

		Graphics2D p = (Graphics2D) g.create();
		p.clipRect(number(month, "fdObjX"), number(month, "fdObjY"), number(month, "fdObjWidth"), number(month, "fdObjHeight"));
		JsonObject position = detail.getAsJsonObject("position");
		float scale = detail.get("resize_percent").getAsFloat();
		p.translate(position.get("x").getAsDouble(), position.get("y").getAsDouble());
		p.rotate(Math.toRadians(detail.get("rotate").getAsDouble()));
		p.scale(scale, scale);
		p.drawImage(photo, -photo.getWidth() / 2, -photo.getHeight() / 2, null);
		p.dispose();

		BufferedImage date = picture(store, month.get("fdDateUrl"));
		if (date != null)
			g.drawImage(date, number(month, "fdMonthX"), number(month, "fdMonthY"), number(month, "fdMonthWidth"),
					number(month, "fdMonthHeight"), null);

		JsonObject text = detail.getAsJsonObject("text");
		String value = text.get("value").getAsString();
		if (!value.isEmpty()) {
			JsonObject at = text.getAsJsonObject("position");
			// the app shows the size in points: 4/3 of it in pixels
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.get("size").getAsFloat() * 4f / 3f)));
			g.setColor(new Color(Integer.parseInt(text.get("color").getAsString(), 16)));
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			FontMetrics fm = g.getFontMetrics();
			int left = at.get("x").getAsInt() + (number(month, "fdTxtWidth") - fm.stringWidth(value)) / 2;
			int top = at.get("y").getAsInt() + (number(month, "fdTxtHeight") - fm.getHeight()) / 2;
			g.drawString(value, left, top + fm.getAscent());
		}
		g.dispose();
		return page;
	}

	private static int number(Map<String, Object> row, String key) {
		return ((Number) row.get(key)).intValue();
	}

	/** A picture that the server serves, named by its path relative to R.string.server. */
	private static BufferedImage picture(Store store, Object path) {
		String name = String.valueOf(path);
		byte[] bytes = name.startsWith("files/") ? store.files.get(name.substring(6)) : null;
		try {
			return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}
}
