/*
 * Stand-in for the reward-ad server (offerwall and ad view pages, the completion, reward and
 * acknowledgement APIs under /imapp) and the shop page. It listens on 127.0.0.1 with a free port
 * and is reached as an HTTP proxy: the SDK's fixed host names stay in its code, the JVM's
 * http.proxyHost/http.proxyPort point here, and the request line carries the absolute URL.
 * Requests and answers are form bodies; "data" is AES256Cipher with the aid's (or pb_id's) RAP key.
 */
package standin.reward;

import com.jalbevel.httpclient.HttpUtils;
import com.jalbevel.security.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardServer {

	/** An ad of the offerwall. */
	private static class Ad {
		String packageName, itemKey, adName;
		int adJoinType, itemQty;
	}

	/** A reward id the offerwall issued to one user for one ad. */
	private static class Issue {
		String userKey;
		Ad ad;
		boolean completed;
	}

	/** rids whose completion was reported (cmplRewardInfo.rap), first report only. */
	public final List<String> completions = new CopyOnWriteArrayList<String>();
	/** "package_name user_key" of each app confirmation (cmplRewardApp.rap). */
	public final List<String> confirmations = new CopyOnWriteArrayList<String>();
	/** rids acknowledged by the app (registRewardInfo.rap). */
	public final List<String> acks = new CopyOnWriteArrayList<String>();
	/** user keys that polled for rewards (getRewardClient.rap). */
	public final List<String> polls = new CopyOnWriteArrayList<String>();
	/** Minutes until the app's next poll, sent as alarm_interval. */
	private static final int ALARM_INTERVAL = 1;

	private final Map<String, String> keys = new HashMap<String, String>();
	private final List<Ad> ads = new ArrayList<Ad>();
	private final Map<String, Issue> issued = new LinkedHashMap<String, Issue>();
	private final Map<String, List<JSONObject>> pending = new HashMap<String, List<JSONObject>>();
	private HttpServer server;

	/** Starts listening and returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers the RAP key of an aid (or pb_id). */
	public synchronized void addKey(String id, String rapKey) {
		keys.put(id, rapKey);
	}

	/** Adds an ad to the offerwall. */
	public synchronized void addAd(String packageName, int adJoinType, String itemKey, int itemQty, String adName) {
		Ad ad = new Ad();
		ad.packageName = packageName;
		ad.adJoinType = adJoinType;
		ad.itemKey = itemKey;
		ad.itemQty = itemQty;
		ad.adName = adName;
		ads.add(ad);
	}

	/** Credits a user with a reward, held until the app acknowledges it; replaces one with the same rid. */
	public synchronized void addReward(String userKey, String rid, String itemKey, int itemQty, int rwdSeq, String adName) {
		List<JSONObject> list = pending.get(userKey);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			pending.put(userKey, list);
		}
		removeReward(list, rid);
		try {
			list.add(new JSONObject().put("rid", rid).put("item_key", itemKey).put("item_qty", itemQty)
					.put("rwd_seq", rwdSeq).put("ad_name", adName));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			Map<String, String> params = HttpUtils.deserializeFormParam(uri.getRawQuery());
			params.putAll(HttpUtils.deserializeFormParam(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = uri.getPath();
			synchronized (this) {
				if (host.startsWith("shop.")) {
					body = shopPage(params);
				} else if (path.equals("/ad/main.rap")) {
					body = offerwall(host, params);
				} else if (path.equals("/ad/adView.rap")) {
					body = "<html><body><a href=\"market://details?id=" + params.get("package_name") + "\">Install</a></body></html>";
				} else if (path.equals("/imapp/cmplRewardInfo.rap")) {
					body = completeReward(params);
				} else if (path.equals("/imapp/cmplRewardApp.rap")) {
					Map<String, String> data = data("pb_id", params);
					confirmations.add(data.get("package_name") + " " + data.get("user_key"));
					body = answer("200", "OK");
				} else if (path.equals("/imapp/getRewardClient.rap")) {
					body = rewards(params);
				} else if (path.equals("/imapp/registRewardInfo.rap")) {
					String rid = data("aid", params).get("rid");
					for (List<JSONObject> list : pending.values()) {
						removeReward(list, rid);
					}
					acks.add(rid);
					body = answer("200", "OK");
				} else {
					body = answer("9999", "unknown path " + path);
				}
			}
		} catch (Exception e) {
			body = answer("9999", String.valueOf(e));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private String shopPage(Map<String, String> params) throws Exception {
		return "<html><body><h1>Shop</h1><p>uid " + URLDecoder.decode(params.get("uid"), "UTF-8")
				+ ("true".equals(params.get("debug_yn")) ? " (test)" : "") + "</p></body></html>";
	}

	/** The ad list for the user, each ad with a rid issued to that user. */
	private String offerwall(String host, Map<String, String> params) throws Exception {
		Map<String, String> data = data("aid", params);
		String userKey = data.get("user_key");
		StringBuilder page = new StringBuilder("<html><body><h1>Offerwall for ").append(data.get("uid")).append("</h1><ul>");
		for (Ad ad : ads) {
			String rid = null;
			for (Map.Entry<String, Issue> entry : issued.entrySet()) {
				if (entry.getValue().ad == ad && entry.getValue().userKey.equals(userKey)) {
					rid = entry.getKey();
				}
			}
			if (rid == null) {
				Issue issue = new Issue();
				issue.userKey = userKey;
				issue.ad = ad;
				rid = "R" + (issued.size() + 1);
				issued.put(rid, issue);
			}
			page.append("<li><a href=\"http://").append(host).append("/ad/adView.rap?rid=").append(rid)
					.append("&package_name=").append(ad.packageName).append("&ad_join_type=").append(ad.adJoinType)
					.append("\">").append(ad.adName).append(" +").append(ad.itemQty).append(' ').append(ad.itemKey)
					.append("</a></li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	/** A completed ad join: the first report credits the user the ad's reward. */
	private String completeReward(Map<String, String> params) throws Exception {
		String rid = data("aid", params).get("rid");
		Issue issue = issued.get(rid);
		if (issue == null) {
			return answer("9999", "unknown rid " + rid);
		}
		if (!issue.completed) {
			issue.completed = true;
			completions.add(rid);
			addReward(issue.userKey, rid, issue.ad.itemKey, issue.ad.itemQty, 1, issue.ad.adName);
		}
		return answer("200", "OK");
	}

	/** The rewards held for the user; join_yn is Y while the user has rewards or issued ads outstanding. */
	private String rewards(Map<String, String> params) throws Exception {
		String userKey = data("aid", params).get("user_key");
		polls.add(userKey);
		List<JSONObject> list = pending.containsKey(userKey) ? pending.get(userKey) : new ArrayList<JSONObject>();
		StringBuilder answer = new StringBuilder(answer("200", "OK")).append("&rwd_size=").append(list.size());
		if (!list.isEmpty()) {
			answer.append("&data=").append(AES256Cipher.encode(new JSONArray(list).toString(), keys.get(params.get("aid"))));
		}
		boolean waiting = !list.isEmpty();
		for (Issue issue : issued.values()) {
			waiting |= issue.userKey.equals(userKey) && !issue.completed;
		}
		return answer.append("&join_yn=").append(waiting ? "Y" : "N").append("&alarm_interval=").append(ALARM_INTERVAL).toString();
	}

	/** Decrypts "data" with the RAP key of the id named by idParam (aid or pb_id). */
	private Map<String, String> data(String idParam, Map<String, String> params) throws Exception {
		String key = keys.get(params.get(idParam));
		if (key == null) {
			throw new IllegalArgumentException("unknown " + idParam + " " + params.get(idParam));
		}
		return HttpUtils.deserializeFormParam(AES256Cipher.decode(params.get("data"), key));
	}

	private static void removeReward(List<JSONObject> list, String rid) {
		for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
			if (rid.equals(it.next().optString("rid"))) {
				it.remove();
			}
		}
	}

	private static String answer(String code, String msg) {
		return "response_code=" + code + "&response_msg=" + msg;
	}
}
