/*
 * Stand-in for the scholarship server (scholarship.example): journal details by dxNumber and d
 * (Chinese and foreign) from stubs/data/scholarship.json, with the first-delivery address once the
 * session has an email; the email registration, the verify-code picture, and the transfer request,
 * which checks the code issued to the session and is recorded in outDir/scholarship/transfers.txt
 * (each issued code is written to outDir/scholarship/verifycode.txt). Sessions go by cookie.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScholarshipHandler implements StandInServer.Handler {

	/** 3x5 cells of the digits 0-9, row by row. */
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111",
			"111001001001001", "111101111101111", "111101111001111" };

	private static class Session {
		String email;
		String code;
		final Set<String> sent = new HashSet<String>();
	}

	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static final Random random = new Random();

	@Override
	public StandInServer.Response handle(StandInServer.Request r) throws Exception {
		String id = sessionId(r);
		boolean fresh = id == null;
		if (fresh) {
			id = UUID.randomUUID().toString();
		}
		Session session;
		synchronized (sessions) {
			session = sessions.get(id);
			if (session == null) {
				sessions.put(id, session = new Session());
			}
		}
		StandInServer.Response response = answer(r, session);
		if (fresh) {
			response.headers.put("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		return response;
	}

	private static StandInServer.Response answer(StandInServer.Request r, Session session) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		switch (name) {
		case "detail.jspx":
		case "foreignDetail.jspx":
			JSONArray journals = r.data("scholarship.json").getJSONArray(name.equals("detail.jspx") ? "chinese" : "foreign");
			for (int i = 0; i < journals.length(); i++) {
				JSONObject j = journals.getJSONObject(i);
				if (j.getString("dxNumber").equals(r.param("dxNumber")) && j.getString("d").equals(r.param("d"))) {
					j.remove("d");
					if (j.optBoolean("hasFirst") && session.email != null) {
						j.put("firsturl", "http://scholarship.example/jour/firstDelivery.jspx?dxid=" + r.param("dxNumber")
								+ "&mf.title=" + encode(j.getString("title")) + "&mf.email=" + encode(session.email));
					}
					return StandInServer.Response.json(j);
				}
			}
			return StandInServer.Response.status(404);
		case "registEmail.jspx":
			if (!isEmail(r.param("email"))) {
				return result(0, "邮箱格式不正确");
			}
			session.email = r.param("email");
			return result(1, "邮箱已设置为 " + session.email);
		case "verifyCode.jspx":
			session.code = String.format("%04d", random.nextInt(10000));
			write(r, "verifycode.txt", session.code, false);
			return picture(session.code);
		case "transmit.jspx":
			String code = session.code;
			session.code = null;
			if (code == null || !code.equals(r.param("mf.verifycode"))) {
				return result(2, "验证码错误，请重新输入");
			}
			String title = r.param("mf.title");
			String email = r.param("mf.email");
			if (title == null || !isEmail(email)) {
				return result(3, "文献传递参数不全");
			}
			if (!session.sent.add(email + "\t" + title)) {
				return result(0, "该文献已传递到 " + email + "，请查收邮件");
			}
			write(r, "transfers.txt", email + "\t" + title + "\n", true);
			return result(1, "文献传递请求已提交，全文将发送到 " + email);
		default:
			return StandInServer.Response.status(404);
		}
	}

	private static String sessionId(StandInServer.Request r) {
		List<String> cookies = r.headers.get("Cookie");
		for (int i = 0; cookies != null && i < cookies.size(); i++) {
			for (String cookie : cookies.get(i).split(";")) {
				if (cookie.trim().startsWith("JSESSIONID=")) {
					return cookie.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	private static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	private static StandInServer.Response result(int code, String msg) throws Exception {
		return StandInServer.Response.json(new JSONObject().put("code", code).put("msg", msg));
	}

	private static void write(StandInServer.Request r, String file, String text, boolean append) throws Exception {
		File dir = new File(r.outDir, "scholarship");
		dir.mkdirs();
		Files.write(new File(dir, file).toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
	}

	/** The code drawn in 3x5 cells of 5 px, dark on light. */
	private static StandInServer.Response picture(String code) throws Exception {
		BufferedImage image = new BufferedImage(5 + code.length() * 20, 35, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(0xF0F0E0));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x203060));
		for (int i = 0; i < code.length(); i++) {
			String cells = DIGITS[code.charAt(i) - '0'];
			for (int c = 0; c < 15; c++) {
				if (cells.charAt(c) == '1') {
					g.fillRect(5 + i * 20 + c % 3 * 5, 5 + c / 3 * 5, 5, 5);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StandInServer.Response(200, "image/png", out.toByteArray());
	}
}
