/*
 * Part of the API stand-in server (see ApiServer): the push binding (entry/setbaiduid, the app's
 * Urls.PUSH_ID), which keeps the Baidu push id of the user's device on the user as fdBaiduID.
 */
package apiserver;

import java.util.Map;

public class PushApi {

	static void register(final ApiServer server) {
		final Store store = server.store;
		server.on("entry/setbaiduid", new ApiServer.Action() {
			public Object handle(ApiServer.Request req) throws ApiServer.ApiException {
				Map<String, Object> user = Store.find(store.users, "id", req.need("userid"));
				if (user == null)
					throw new ApiServer.ApiException("no such user");
				user.put("fdBaiduID", req.need("baiduid"));
				return ApiServer.ok(null);
			}
		});
	}
}
