/*
 * Part of the API stand-in server (see ApiServer): the main screen's banners (entry/getfocus),
 * whose pictures the server draws itself and serves under /files/, and the material pages
 * (material/html), such as the software service agreement (id 4).
 */
package apiserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public class MainApi {

	static void register(final ApiServer server) {
		final Store store = server.store;
		String[][] banners = { { "New year calendars", "1d6fa5" }, { "Design with friends", "c0392b" },
				{ "Print and deliver", "27ae60" } };
		for (int i = 0; i < banners.length; i++) {
			String id = store.nextId();
			store.files.put("banner" + id + ".png", picture(Integer.parseInt(banners[i][1], 16), 640, 260));
			store.banners.add(Store.row("id", id, "fdName", banners[i][0], "fdURL",
					"http://localhost:" + ApiServer.DEFAULT_PORT + "/files/banner" + id + ".png", "fdPic",
					"/files/banner" + id + ".png", "fdSort", String.valueOf(i + 1), "fdDescription", banners[i][0]));
		}
		server.on("entry/getfocus", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) {
				return ApiServer.ok(store.banners);
			}
		});
		store.materials.put("4", "<html><head><meta charset=\"utf-8\"><title>软件服务协议</title></head><body>"
				+ "<h3>软件服务协议</h3><p>This is the stand-in server's agreement page.</p>"
				+ "<p>By registering, you agree to use the calendar shop for your own designs and orders.</p>"
				+ "</body></html>");
		server.on("material/html", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				String page = store.materials.get(req.get("id"));
				if (page == null)
					throw new ApiServer.ApiException("no material " + req.get("id"));
				return page;
			}
		});
	}

	/** A plain PNG of one colour, for banners, templates and samples. */
	public static byte[] picture(int rgb, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return png(image);
	}

	public static byte[] png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
