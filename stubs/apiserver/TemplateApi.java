/*
 * Part of the API stand-in server (see ApiServer): calendar templates and the tasks made from them
 * (entry/templatelist, entry/templatedetail, entry/createtemplatetask).
 *
 * A template in Store.templates carries the keys of http/data LITemplate (id, fdName, pic,
 * fdSuitable, fdDesription), template_type ("1" = calendar) and those of CalendarTemplateDetail
 * (cid, name, size, paper, startYear, endYear, price, tplall). tplall holds CalendarMonthTemplate
 * rows: tplall[0] is the cover, tplall[1..12] the twelve month pages in the order the calendar
 * shows them from its start month. Pictures are made here and served from Store.files under
 * /files/; replies carry them relative to R.string.server ("files/NAME").
 *
 * A task in Store.tasks (one calendar being designed) has these keys:
 *   id            the task id (coopid)
 *   pid           the task's product number
 *   fdTemplateID  the template's id
 *   fdCreatorID   the creator's user id (CalendarTaskDetail); fdCreaterID holds it again under the
 *                 spelling of LICalendarTask and LIJob
 *   fdName        the task's name (the template's name when none was given)
 *   faceurl       the cover picture (CalendarTaskDetail); fdURL the same for LICalendarTask/LIJob
 *   fdPic         the template's list picture (also its cover)
 *   fdPrice       the template's price
 *   fdWorkType    1 design alone, 2 collaborate, 3 collaborate surprise
 *   fdStartYear, fdStartMonth   the first month of the calendar
 *   coopstatus    "1" designing, "2" finished, "3" canceled (CalendarTaskDetail); fdStatus the same
 *                 as a number (LICalendarTask, LIJob)
 *   designers     the designers' phone numbers, the creator's first
 *   nums          how many friends design with the creator (designers less one)
 *   data          the twelve months, rows of LICalendarTaskMonth: id (the job id), fdTemplateMonthID
 *                 (its tplall row), fdName, fdYear, fdMonth, fdPhone (the designer the month is
 *                 allocated to), fdStatus 0 and fdEditURL "" and fdFileID "" until its design is
 *                 committed, fdURL and fdDateUrl (the template's pictures) and the layout boxes
 *                 copied from the template month (fdPicWidth ... fdMonthHeight; the month box's
 *                 width under "fdMonthWidth").
 */
package apiserver;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.time.Year;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateApi {

	private static final String[][] TEMPLATES = {
			{ "Family desk calendar", "Families", "Twelve months of family photos on your desk.", "1d6fa5", "39.00" },
			{ "Travel desk calendar", "Travellers", "A year of journeys, one picture a month.", "27ae60", "45.00" },
			{ "Baby growth calendar", "Parents", "Watch the little one grow month by month.", "e67e22", "49.00" } };
	private static final int WIDTH = 800;
	private static final int HEIGHT = 600;

	static void register(final ApiServer server) {
		final Store store = server.store;
		int year = Year.now().getValue();
		for (String[] t : TEMPLATES)
			store.templates.add(template(store, t, year));

		server.on("entry/templatelist", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) {
				String type = req.get("template_type");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : store.templates)
					if (type.isEmpty() || type.equals(t.get("template_type")))
						rows.add(Store.row("id", t.get("id"), "fdName", t.get("fdName"), "pic", t.get("pic"),
								"fdSuitable", t.get("fdSuitable"), "fdDesription", t.get("fdDesription")));
				return ApiServer.ok(ApiServer.page(rows, req));
			}
		});

		server.on("entry/templatedetail", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> t = template(store, req.need("template_id"));
				Map<String, Object> detail = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "cid", "name", "size", "paper", "startYear", "endYear", "price", "tplall" })
					detail.put(key, t.get(key));
				return ApiServer.fields(detail);
			}
		});

		server.on("entry/createtemplatetask", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = Store.find(store.users, "id", req.need("userid"));
				if (user == null)
					throw new ApiServer.ApiException("用户不存在");
				Map<String, Object> t = template(store, req.need("template_id"));
				int workType = req.getInt("work_type", 0);
				if (workType < 1 || workType > 3)
					throw new ApiServer.ApiException("设计方式不正确");
				int startYear = req.getInt("start_year", 0);
				int startMonth = req.getInt("start_month", 0);
				if (startYear < (Integer) t.get("startYear") || startYear > (Integer) t.get("endYear"))
					throw new ApiServer.ApiException("起始年份不正确");
				if (startMonth < 1 || startMonth > 12)
					throw new ApiServer.ApiException("起始月份不正确");
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> pages = (List<Map<String, Object>>) t.get("tplall");
				Map<String, String> jobs = jobs(workType == 1 ? "" : req.get("jobs").trim(), pages);
				String creatorPhone = (String) user.get("fdPhone");
				List<String> designers = new ArrayList<String>();
				designers.add(creatorPhone);
				List<Map<String, Object>> months = new ArrayList<Map<String, Object>>();
				for (int k = 0; k < 12; k++) {
					Map<String, Object> page = pages.get(k + 1);
					String designer = jobs.containsKey(page.get("id")) ? jobs.get(page.get("id")) : creatorPhone;
					if (!designers.contains(designer))
						designers.add(designer);
					Map<String, Object> month = Store.row("id", store.nextId(), "fdTemplateMonthID", page.get("id"),
							"fdFileID", "", "fdName", page.get("fdName"), "fdYear", startYear + (startMonth - 1 + k) / 12,
							"fdMonth", (startMonth - 1 + k) % 12 + 1, "fdEditURL", "", "fdStatus", 0, "fdPhone", designer);
					for (Map.Entry<String, Object> e : page.entrySet())
						if (e.getKey().startsWith("fdPic") || e.getKey().startsWith("fdObj") || e.getKey().startsWith("fdTxt")
								|| e.getKey().startsWith("fdMonth") || e.getKey().equals("fdURL") || e.getKey().equals("fdDateUrl"))
							month.put(e.getKey().equals("fdMonthWdith") ? "fdMonthWidth" : e.getKey(), e.getValue());
					months.add(month);
				}
				String name = req.get("task_name").trim();
				String id = store.nextId();
				store.tasks.add(Store.row("id", id, "pid", "P" + id, "fdTemplateID", t.get("id"), "fdCreatorID",
						user.get("id"), "fdCreaterID", user.get("id"), "fdName", name.isEmpty() ? t.get("name") : name,
						"faceurl", t.get("pic"), "fdURL", t.get("pic"), "fdPic", t.get("pic"), "fdPrice", t.get("price"),
						"fdWorkType", workType, "fdStartYear", startYear, "fdStartMonth", startMonth, "coopstatus", "1",
						"fdStatus", 1, "designers", designers, "nums", designers.size() - 1, "data", months));
				return ApiServer.fields(Store.row("coopid", id));
			}
		});
	}

	static Map<String, Object> template(Store store, String id) throws ApiServer.ApiException {
		Map<String, Object> t = Store.find(store.templates, "id", id);
		if (t == null)
			throw new ApiServer.ApiException("模板不存在");
		return t;
	}

	/** The months given to friends: {template month id: phone}, each month of this template. */
	private static Map<String, String> jobs(String json, List<Map<String, Object>> pages) throws ApiServer.ApiException {
		Map<String, String> jobs = null;
		if (!json.isEmpty()) {
			try {
				jobs = ApiServer.GSON.fromJson(json, new TypeToken<Map<String, String>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				throw new ApiServer.ApiException("任务分配不正确");
			}
		}
		if (jobs == null)
			return new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> job : jobs.entrySet()) {
			if (Store.find(pages.subList(1, pages.size()), "id", job.getKey()) == null)
				throw new ApiServer.ApiException("任务分配不正确");
			if (job.getValue() == null || !job.getValue().matches("1\\d{10}"))
				throw new ApiServer.ApiException("手机号码不正确");
		}
		return jobs;
	}

	private static Map<String, Object> template(Store store, String[] t, int year) {
		String id = store.nextId();
		int rgb = Integer.parseInt(t[3], 16);
		String cover = picture(store, "tpl" + id + "_cover.png", rgb);
		String date = "files/tpl" + id + "_date.png";
		store.files.put(date.substring(6), MainApi.picture(0xffffff, 260, 380));
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		pages.add(page(store.nextId(), t[0], cover, date));
		for (int i = 1; i <= 12; i++) {
			// each page a little lighter than the one before
			int shade = rgb + 0x0a0a0a * i & 0xffffff;
			pages.add(page(store.nextId(), t[0] + " " + i, picture(store, "tpl" + id + "_m" + i + ".png", shade), date));
		}
		return Store.row("id", id, "fdName", t[0], "pic", cover, "fdSuitable", t[1], "fdDesription", t[2],
				"template_type", "1", "cid", id, "name", t[0], "size", "21cm x 15cm", "paper", "art paper 250g",
				"startYear", year, "endYear", year + 1, "price", Double.parseDouble(t[4]), "tplall", pages);
	}

	private static Map<String, Object> page(String id, String name, String url, String date) {
		return Store.row("id", id, "fdName", name, "fdURL", url, "fdPicWidth", WIDTH, "fdPicHeight", HEIGHT,
				"fdDateUrl", date, "fdObjX", 40, "fdObjY", 40, "fdObjWidth", 440, "fdObjHeight", 520, "fdTxtX", 500,
				"fdTxtY", 60, "fdTxtWidth", 260, "fdTxtHeight", 80, "fdTxtSize", 28, "fdTxtColor", "#333333", "fdTxtNum",
				20, "fdTxtText", "", "fdMonthX", 500, "fdMonthY", 180, "fdMonthWdith", 260, "fdMonthHeight", 380);
	}

	private static String picture(Store store, String name, int rgb) {
		store.files.put(name, MainApi.picture(rgb, WIDTH, HEIGHT));
		return "files/" + name;
	}
}
