/*
 * Chooses a speed-test server with its test parameters and uploads finished results. selectServer
 * sets SpeedTester.selectServerUrl, retries requestServer against main then backup URLs, and falls
 * back to fixed addresses and presets when both rounds fail; requestServer parses a pipe-separated
 * reply into SpeedTester's static fields. sendResult posts measured values as a URL-encoded form
 * whose core keys come from one ParamKeys row, hands a failed post once to sendResultBackup, and
 * saves it through resultDatabase if that fails too; an accepted reply resends each stored
 * failure. All state is static on SpeedTester, SplashActivity and SpeedTestActivity, so selection
 * must run before sending.
 */
package app.speedtest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ServerSelector {

	// Masked parameter key sets; the row is picked by the last digit of the network operator info
	private static final String ParamKeysA [][] = {{"never","easy","euro","spain","victory","faster","other","wireless","network","hybrid"},
			  {"stringmc","stringsd","stringche","floatanv","floatapv","floatagv","stringso","stringgn","stringdg","stringtr"},
			  {"mc","sd","che","anv","apv","agv","so","gn","dg","tr"},
			  {"nbow","tion","irls","nute","eone","fx","hool","uses","pink","brav"},
			  {"nber","ovem","deer","cemb","moy","nda","tay","uesd","weday","dnes"},
			  {"eip","eas","hvv","viu","oeo","oea","asc","cps","aow","ead"}};
	/**
	 * All six tables are read as [SpeedTester.keySetIndex][column], with the row 0 to 5 chosen
	 * from the final digit of a timestamp, as sendResult and resendFailedResult show. A value is
	 * tied to a column, not to the key text, so every sender puts the same value under the same
	 * column in every row; changing a column in one row alone changes which key that value travels
	 * under. In this table, columns 0 and 1 carry the latitude and longitude of the last stored
	 * position, sent only when at least two positions exist.
	 */
	private static final String ParamKeysB [][] = {{"dont","stops","hack","m_data"},
			{"floatlee","floatloee","stringhe","floatrg"},
			{"lee","loee","he","rg"},
			{"ichi","glam","blue","yhil"},
			{"ayd","ber","reb","ebr"},
			{"crc","iti","stn","mvt"}};
	/**
	 * Columns 0 to 3 carry totalSamples and the three mode sample counts, column 4 the result
	 * value at bssidSlot, column 5 the padded bssid and column 6 the serverTime taken from the
	 * selection reply.
	 */
	private static final String ParamKeysC [][] = {{"receive","count","check","total","ramen","spice","delicious"},
			{"intgt","intgto","intgtt","intgtth","intes","stringacr","stringse"},
			{"gt","gto","gtt","gtth","es","acr","se"},
			{"ania","olat","bomb","unit","sone","hiti","etty"},
			{"car","nat","ion","vio","let","daff","odil"},
			{"eed","unn","ppp","sig","nvw","nve","ddd"}};
	/**
	 * Leads every result form: column 0 carries the constant "1" in a live send, then OS release,
	 * device model, result values 1, 2 and 3, the two blink rates with two decimals, and result
	 * values 5 and 6. resendFailedResult fills the same columns from stored values 0 to 9.
	 */
	private static final String ParamKeysD [][] = {{"does","nots","lte","speed","up","anymore","by","hacking","we","will"},
			{"intpm","stringoh","stringml","floatmes","floatan","intap","floatbn","floatbp","floatag","floatmg"},
			{"pm","oh","ml","mes","an","ap","bn","bp","ag","mg"},
			{"wopm","iend","nior","east","four","lack","bap","nite","woam","bang"},
			{"jary","nua","feary","bru","mch","ar","ail","pr","mya","je"},
			{"pom","maa","bba","mml","llc","pns","atm","sca","aas","gdt"}};
	/**
	 * Columns carry the local address, the moved-distance flag, cellId, lac, psc, activeSetSize
	 * and rssi; in a live send columns 4, 6 and 8 carry the text "null".
	 */
	private static final String ParamKeysE [][] = {{"galaxy","iphone","optimus","vega","raider","which","one","two","three","four"},
			{"stringlp","intmv","stringcd","floatlc","floatun","intpc","inteo","intae","stringapr","intri"},
			{"lp","mv","cd","lc","un","pc","eo","ae","apr","ri"},
			{"sday","issa","abet","pica","olls","tara","kara","exid","cret","star"},
			{"thy","ursda","fry","ida","say","tur","da","suy","dan","yda"},
			{"dgg","iiv","xns","tna","otg","plc","ikg","ggd","gns","col"}};
	/**
	 * Columns 0 and 1 carry result values 7 and 8, columns 2 and 3 the first stored position or
	 * "0", then the warning code, location provider, client IP, signal average, app version and
	 * operator code.
	 */
	private static final String ParamKeysF [][] = {{"talk","toes","the","press","this","fact","evidence","iss","available","brametra"},
			{"floatmig","floatlg","floatle","floatloe","intce","intpr","stringne","intsh","stringar","stringtm"},
			{"mig","lg","le","loe","ce","pr","ne","sh","ar","tm"},
			{"uest","exok","mib","lockb","pple","land","ntop","jyj","kiss","inee"},
			{"un","jy","ul","ast","ugu","seer","ptb","em","ocer","ctob"},
			{"lmc","lup","eaa","rll","hrl","soo","vvl","lva","ioa","ohr"}};

	/**
	 * Takes a Context but keeps nothing; selectServer receives its own Context when it needs to
	 * show a toast.
	 */
	public ServerSelector(Context cxt) {
	}

	// Asks the selection server for the test server and the test parameters
	private boolean requestServer() {
		// Any setup or I/O failure before parsing returns false and leaves SpeedTester's earlier
		// values in place. A non-numeric value in a numeric field instead throws
		// NumberFormatException out of this method, after the fields before it have already been
		// stored.
		URL url = null;
		try {
			url = new URL(SpeedTester.selectServerUrl);
		} catch (MalformedURLException e) {
			return false;
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
		} catch (IOException e) {
			return false;
		}

		// The same timeoutMs bounds connecting and each read, and selectServer's retry rounds
		// repeat that wait for every failed attempt.
		conn.setReadTimeout(SpeedTester.timeoutMs);
		conn.setConnectTimeout(SpeedTester.timeoutMs);
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		// Output must be enabled before getOutputStream is used to write the form body.
		conn.setDoOutput(true);
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			return false;
		}
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sendBuffer = new StringBuffer();
		// telecom is sent only for a non-null, non-empty operator code, and never for one
		// particular versionName, whatever the operator code.
		if (SpeedTester.operatorCode != null && SpeedTester.operatorCode.length() > 0 && !SplashActivity.versionName.equals("CJHV"))
		{
			appendParam(sendBuffer,"telecom", SpeedTester.operatorCode);
		}
		appendParam(sendBuffer,"mode", SpeedTester.networkName);
		appendParam(sendBuffer,"phonename", getDeviceModel());
		// company_name goes only with the library flavor; other flavors leave the key out entirely
		// rather than sending an empty value.
		if (SplashActivity.flavor.equals("library")) {
			appendParam(sendBuffer, "company_name", SpeedTester.libraryCompanyName);
		}

		// isIpv6Only runs here on the calling thread and walks every network interface; "1"
		// reports that no usable IPv4 address was found.
		appendParam(sendBuffer,"ipv6", (isIpv6Only())?"1":"0");

		PrintWriter sendWriter = null;
		try {
			// The body is written as UTF-8, while the reply read below is decoded as EUC-KR.
			sendWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		sendWriter.write(sendBuffer.toString());
		sendWriter.flush();

		// In test mode the parameters are logged appended to the URL after '&' for inspection; the
		// request itself carries them in the POST body.
		if (SplashActivity.mode.equals("test")) {
			Log.e("devlog", "SelectServer " + SpeedTester.selectServerUrl + "&" + sendBuffer.toString());
		}

		BufferedReader recvReader = null;
		try {
			// getInputStream sends the request and waits for the status; an HTTP error status
			// surfaces here as an IOException and the attempt counts as failed.
			recvReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		String instr = null;
		try {
			// Only the first line of the reply is read and anything after it is ignored; a stream
			// that ends with no line gives null and a false result.
			instr = recvReader.readLine();
		} catch (IOException e) {
			return false;
		}

		if (instr == null) {
			return false;
		}

		instr = instr.trim();
		// split takes a regular expression, so the pipe is escaped. Java drops trailing empty
		// fields, so a line of only pipes yields zero fields, while an empty line yields one empty
		// field 0 and therefore a blank server.
		String temp[] = instr.split("\\|");

		if (SplashActivity.mode.equals("test")) {
			Log.e("devlog", "SelectServer Res=" + Arrays.toString(temp));
		}

		// Fields are positional. A short reply sets only its leading fields and leaves later ones
		// at earlier values; position 14 and anything past 22 are skipped. Some cases depend on
		// earlier ones: field 6 is clamped against the previous downloadPeriod and re-clamped in
		// field 7, and field 17 uses the uploadPeriod from field 11.
		for (int i=0; i<temp.length; i++)
		{
			switch (i)
			{
				case 0:
					// In "5g" and "server" modes a non-empty overrideServer replaces primary,
					// secondary and current server at once; field 15 applies the same override
					// again, so a later secondary value in the reply does not undo it.
					SpeedTester.currentServer = SpeedTester.primaryServer = temp[i].trim();
					if((SplashActivity.mode.equals("5g") || SplashActivity.mode.equals("server"))  && !TextUtils.isEmpty(SpeedTester.overrideServer)) SpeedTester.secondaryServer = SpeedTester.primaryServer = SpeedTester.currentServer = SpeedTester.overrideServer;
					break;
				case 1:
					SpeedTester.serverLabel = temp[i].trim();
					break;
				case 2:
					// serverTime keeps the full text. serverDate keeps the part before the first
					// '_' with dashes removed, so text shaped like "YYYY-MM-DD_hh:mm:ss" becomes
					// "YYYYMMDD".
					SpeedTester.serverDate = SpeedTester.serverTime = temp[i].trim();
					SpeedTester.serverDate = SpeedTester.serverDate.split("_")[0].trim();
					SpeedTester.serverDate = SpeedTester.serverDate.replace("-","");
					break;
				case 3:
					SpeedTester.skey = temp[i].trim();
					break;
				case 4:
					SpeedTester.skeyId = temp[i].trim();
					break;
				case 5:
					int session_num;
					// The assignment inside the condition runs only in "5g" or "server" mode. An
					// override other than -1 is used unclamped, while the reply value is held to
					// 1..10, so 0 becomes 1 and 12 becomes 10.
					if ((SplashActivity.mode.equals("5g") || SplashActivity.mode.equals("server")) && (session_num = SpeedTester.overrideSessionCount) != -1) {
						SpeedTester.sessionCount = session_num;
					} else {
						session_num = Integer.parseInt(temp[i].trim());
						if (session_num < 1)
							SpeedTester.sessionCount = 1;
						else if (session_num > 10)
							SpeedTester.sessionCount = 10;
						else
							SpeedTester.sessionCount = session_num;
					}
					break;
				case 6:
					int slow_time;
					// Only "5g" mode honours overrideSlowTime here. The reply value is clamped to
					// 0..downloadPeriod/2 using the downloadPeriod left from before this reply,
					// since field 7 comes next; 8000 with a previous period of 10000 gives 5000.
					if (SplashActivity.mode.equals("5g") && (slow_time = SpeedTester.overrideSlowTime) != -1) {
						SpeedTester.slowStartTime = slow_time;
					} else {
						slow_time = Integer.parseInt(temp[i].trim());
						if(slow_time<0) SpeedTester.slowStartTime = 0;
						else if(slow_time>SpeedTester.downloadPeriod/2) SpeedTester.slowStartTime = SpeedTester.downloadPeriod/2;
						else SpeedTester.slowStartTime = slow_time;
					}
					break;
				case 7:
					// A reply value of 0 means 10000; any other value is clamped to 5000..30000,
					// so 3000 becomes 5000 and 45000 becomes 30000. An override in "5g" mode is
					// taken as given.
					if(SplashActivity.mode.equals("5g") && SpeedTester.overrideDownloadPeriod!=-1) SpeedTester.downloadPeriod = SpeedTester.overrideDownloadPeriod;
					else {
						int down_period = Integer.parseInt(temp[i].trim());
						if (down_period == 0) down_period = 10000;
						if (down_period < 5000) down_period = 5000;
						if (down_period > 30000) down_period = 30000;
						SpeedTester.downloadPeriod = down_period;
					}
					// Slow start is re-clamped against the new period, but this can only lower it:
					// with slow start 5000 and a new period of 20000 it stays 5000. The measured
					// window is what remains, e.g. 12000 - 3000 = 9000.
					if(SpeedTester.slowStartTime<0) SpeedTester.slowStartTime = 0;
					else if(SpeedTester.slowStartTime>SpeedTester.downloadPeriod/2) SpeedTester.slowStartTime = SpeedTester.downloadPeriod/2;
					SpeedTester.downloadMeasurePeriod = SpeedTester.downloadPeriod - SpeedTester.slowStartTime;
					break;
				case 8:
					// socketBufferSize from the reply is floored at 0; an override in "5g" mode is
					// used as given.
					if(SplashActivity.mode.equals("5g") && SpeedTester.overrideSocketSize!=-1)
						SpeedTester.socketBufferSize = SpeedTester.overrideSocketSize;
					else
						SpeedTester.socketBufferSize = Math.max(Integer.parseInt(temp[i].trim()), 0);
					break;
				case 9:
					// mobileBufferSize is at least 1, so a reply of 0 or a negative number becomes
					// 1.
					SpeedTester.mobileBufferSize = Math.max(Integer.parseInt(temp[i].trim()), 1);
					break;
				case 10:
					// Values 1..30000 are divided by 100 with integer division, so 2550 gives 25
					// and 99 gives 0; zero, negatives and anything above 30000 give 50.
					int servercount =  Integer.parseInt(temp[i].trim());
					if (servercount > 0 && servercount <= 30000)
						servercount /= 100;
					else
						servercount = 50;
					SpeedTester.serverCount = servercount;
					break;
				case 11:
					// Unlike the download period, 0 has no special meaning here: it is raised to
					// 5000 like any smaller value, and the upper bound is 30000.
					int up_period = Integer.parseInt(temp[i].trim());
					if (up_period < 5000) up_period = 5000;
					if (up_period > 30000) up_period = 30000;
					SpeedTester.uploadPeriod = up_period;
					break;
				case 12:
					// selectServer reads contractState after a successful round and refuses to
					// start a library build when it is 0.
					SpeedTester.contractState = Integer.parseInt(temp[i]);
					break;
				case 13:
					int up_session_num;
					// Same 1..10 clamp as the download sessions, but only "5g" mode allows the
					// override.
					if (SplashActivity.mode.equals("5g") && (up_session_num = SpeedTester.overrideUploadSessionCount) != -1) {
						SpeedTester.uploadSessionCount = up_session_num;
					} else {
						up_session_num = Integer.parseInt(temp[i].trim());
						if (up_session_num < 1)
							SpeedTester.uploadSessionCount = 1;
						else if (up_session_num > 10)
							SpeedTester.uploadSessionCount = 10;
						else
							SpeedTester.uploadSessionCount = up_session_num;
					}
					break;
				case 15:
					// Without an override the reply's value is used, so secondaryServer can differ
					// from primaryServer; a reply that ends before this field leaves
					// secondaryServer at its earlier value.
					SpeedTester.secondaryServer = (SplashActivity.mode.equals("5g") || SplashActivity.mode.equals("server")) && !TextUtils.isEmpty(SpeedTester.overrideServer) ? SpeedTester.overrideServer : temp[i].trim();
					break;
				case 16:
					// Only the exact text "0" selects SENDER_RECEIVER; any other value, including
					// an empty field, selects PING_PONG.
					SpeedTester.pingMode = temp[i].trim().equals("0")? TestMode.SENDER_RECEIVER : TestMode.PING_PONG;
					break;
				case 17:
					// Clamped to 0..uploadPeriod/2 with the uploadPeriod from field 11 of this
					// same reply; a period of 10000 and a value of 7000 give a slow time of 5000
					// and a measured upload window of 5000.
					int up_slow_time = Integer.parseInt(temp[i].trim());
					if(up_slow_time<0) SpeedTester.uploadSlowTime = 0;
					else if(up_slow_time>SpeedTester.uploadPeriod/2) SpeedTester.uploadSlowTime = SpeedTester.uploadPeriod/2;
					else SpeedTester.uploadSlowTime = up_slow_time;
					SpeedTester.uploadMeasurePeriod = SpeedTester.uploadPeriod - SpeedTester.uploadSlowTime;
					break;
				case 18:
					SpeedTester.reportServer = temp[i].trim();
					break;
				case 19:
					// Only "1" enables the probe; every other value disables it.
					SpeedTester.probeEnabled = temp[i].trim().equals("1");
					break;
				case 20:
					// Capped at 2000 with no lower bound, so a negative value passes through
					// unchanged.
					SpeedTester.probeTimeout = Math.min(Long.parseLong(temp[i].trim()), 2000);
					break;
				case 21:
					// Capped at 30 MiB, that is 31457280 bytes; smaller and negative values pass
					// through.
					SpeedTester.probeBytes = Math.min(Long.parseLong(temp[i].trim()), 30*1024*1024);
					break;
				case 22:
					// Only "1" selects DATAGRAM_WITH_HEADER; anything else gives DATAGRAM_ONLY.
					SpeedTester.counterType = temp[i].trim().equals("1")? DatagramMode.DATAGRAM_WITH_HEADER : DatagramMode.DATAGRAM_ONLY;
					break;
				default:
					break;
			}
		}

		// In this mode the preset runs after parsing and overwrites session counts, periods and
		// buffers and, for matching operator codes, the servers just read. It runs even when the
		// reply produced no fields.
		if (SplashActivity.mode.equals("samsung")) {
			applyLteTestPreset();
		}

		// A line made only of separators arrives here with no field set, so the method fails
		// without touching the servers.
		if (temp.length == 0) return false;

		try
		{
			recvReader.close();
			conn.disconnect();
		} catch (IOException e) {
		}

		// Success means field 0 gave a non-empty server, possibly replaced by an override or the
		// preset; the close above is best effort and its failure does not change the result.
		return (!TextUtils.isEmpty(SpeedTester.currentServer));
	}

	// True when no usable IPv4 address is up; 464XLAT addresses (192.0.0.x) are ignored
	private boolean isIpv6Only() {
		// A SocketException while listing interfaces is printed and the method falls through to
		// true, so an unreadable interface list is reported as IPv6-only.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface networkInterface = en.nextElement();
				// Down, loopback and virtual interfaces are skipped, as are loopback and
				// link-local addresses on the rest; a single remaining Inet4Address outside the
				// skipped range is enough to return false.
				if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isVirtual()) {
					for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
						InetAddress inetAddress = inetAddresses.nextElement();
						if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
							String ipAddr = inetAddress.getHostAddress();
							if (ipAddr != null) {
								if (ipAddr.startsWith("192.0.0.")) {
									// XLAT address, not a real IPv4 connection
								} else {
									if (inetAddress instanceof Inet4Address){
										return false;
									}
								}
							}
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Uses Double.toString rather than a locale format, so the separator is always '.', and very
	 * small or large values take exponent form, e.g. 0.0001 becomes "1.0E-4".
	 */
	private void appendDouble (StringBuffer buf, String key, double value)
	{
		appendParam(buf, key, String.valueOf(value));
	}

	/**
	 * Float.toString never drops the fraction: 12.5 gives "12.5" and zero gives "0.0", not "0".
	 */
	private void appendFloat (StringBuffer buf, String key, float value)
	{
		appendParam(buf, key, String.valueOf(value));
	}

	/**
	 * Plain decimal text with a leading '-' for negatives, e.g. -95 gives "-95".
	 */
	private void appendInt (StringBuffer buf, String key, int value)
	{
		appendParam(buf, key, String.valueOf(value));
	}

	/**
	 * Serves long counters such as probeBytesRead whose values may exceed the int range.
	 */
	private void appendLong (StringBuffer buf, String key, long value)
	{
		appendParam(buf, key, String.valueOf(value));
	}

	// Appends key=value to the form body, separated by '&'
	private void appendParam(StringBuffer buf, String key, String value) {
		// No separator is written before the first pair. Keys are appended as given and values
		// URL-encoded, so a value containing '&', '=' or '+' stays one value. A null value is
		// written as the text "null".
		if (buf.length() > 0) {
			buf.append("&");
		}

		buf.append(key);
		buf.append("=");
		try {
			// URLEncoder turns spaces into '+' and other reserved characters into %XX UTF-8 bytes,
			// e.g. "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, so the catch
			// is not expected to run; if it did, the pair would stay as "key=" with no value.
			buf.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies only when networkName is "LTE" or "5G"; other modes keep their values. It does not
	 * touch uploadSlowTime or downloadMeasurePeriod.
	 */
	private void applyLteTestPreset() {
		// Other network names return without changes, so the values from the selection reply
		// remain in force.
		if (SpeedTester.networkName.equals("LTE") || SpeedTester.networkName.equals("5G")) {
			Log.w("SPEEDTEST-LIB", "5G PRESET TEST");
			// Sessions, periods and buffer sizes are fixed values here, replacing both reply
			// values and any "5g" overrides already applied.
			SpeedTester.sessionCount = 3;
			// One device model, compared case-insensitively, gets three upload sessions; every
			// other model gets one.
			if(getDeviceModel().equalsIgnoreCase("lm-v500n")) SpeedTester.uploadSessionCount = 3;
			else SpeedTester.uploadSessionCount = 1;
			SpeedTester.downloadPeriod = 12000;
			SpeedTester.uploadPeriod = 5000;
			SpeedTester.slowStartTime = 3000;
			SpeedTester.socketBufferSize = 83886082;
			SpeedTester.mobileBufferSize = 32768;


			// A null operator code, or one matching none of the three listed codes, keeps the
			// servers chosen earlier; the third code also sets different primary and secondary
			// servers and raises uploadSessionCount to 3.
			if(SpeedTester.operatorCode != null) {
				if (SpeedTester.operatorCode.equals("45005")) {
					SpeedTester.secondaryServer = SpeedTester.primaryServer = "203.0.113.10";
				} else if(SpeedTester.operatorCode.equals("45006")){
					SpeedTester.secondaryServer = SpeedTester.primaryServer = "203.0.113.11";
				}
				else if(SpeedTester.operatorCode.equals("45008")){
					SpeedTester.secondaryServer = "203.0.113.13";
					SpeedTester.primaryServer = "203.0.113.12";
					SpeedTester.uploadSessionCount = 3;
				}
			}

			// currentServer is re-synced from primaryServer so the test starts on the primary
			// whether or not an operator code changed it.
			SpeedTester.currentServer = SpeedTester.primaryServer;
		}
	}

	/**
	 * Used only when no selection request succeeded. It sets session counts, download period, slow
	 * start and buffer sizes from networkName alone.
	 */
	private void applyModePreset() {
		// In that mode this defers wholly to applyLteTestPreset, which leaves uploadSlowTime
		// untouched; only the other branch resets it to 0.
		if (SplashActivity.mode.equals("samsung")) {
			applyLteTestPreset();
		} else {
			// Mobile names share one profile with two download sessions and a 3000 ms slow start;
			// Wi-Fi and wired profiles skip slow start, and unknown names get single sessions and
			// zero buffers.
			if (SpeedTester.networkName.equals("LTE") || SpeedTester.networkName.equals("5G") || SpeedTester.networkName.equals("LTE+WIFI")) {
				SpeedTester.sessionCount = 2;
				SpeedTester.uploadSessionCount = 1;
				SpeedTester.downloadPeriod = 13000;
				SpeedTester.slowStartTime = 3000;
				SpeedTester.socketBufferSize = 1024 * 1024 * 8;
				SpeedTester.mobileBufferSize = 32 * 1024;
			} else if (SpeedTester.networkName.equals("WIFI")) {
				SpeedTester.sessionCount = 2;
				SpeedTester.uploadSessionCount = 2;
				SpeedTester.downloadPeriod = 10000;
				SpeedTester.slowStartTime = 0;
				SpeedTester.socketBufferSize = 0;
				SpeedTester.mobileBufferSize = 8 * 1024;
			} else if (SpeedTester.networkName.equals("ETH")) {
				SpeedTester.sessionCount = 4;
				SpeedTester.uploadSessionCount = 4;
				SpeedTester.downloadPeriod = 10000;
				SpeedTester.slowStartTime = 0;
				SpeedTester.socketBufferSize = 64 * 1024;
				SpeedTester.mobileBufferSize = 8 * 1024;
			} else if (SpeedTester.networkName.equals("3G") || SpeedTester.networkName.equals("2G") || SpeedTester.networkName.equals("Wibro")) {
				SpeedTester.sessionCount = 1;
				SpeedTester.uploadSessionCount = 1;
				SpeedTester.downloadPeriod = 10000;
				SpeedTester.slowStartTime = 0;
				SpeedTester.socketBufferSize = 0;
				SpeedTester.mobileBufferSize = 4 * 1024;
			} else {
				SpeedTester.sessionCount = 1;
				SpeedTester.uploadSessionCount = 1;
				SpeedTester.downloadPeriod = 10000;
				SpeedTester.slowStartTime = 0;
				SpeedTester.socketBufferSize = 0;
				SpeedTester.mobileBufferSize = 0;
			}

			// selectServer computes uploadMeasurePeriod from uploadSlowTime right after this call,
			// so with 0 and the fixed 5000 ms period the measured upload window is the full 5000
			// ms.
			SpeedTester.uploadSlowTime = 0;
		}
	}

	// Installs an SSL context that uses the platform's default trust managers
	private static void installDefaultSslContext() {
		try {
			// Null key and trust managers make SSLContext use the platform defaults.
			// setDefaultSSLSocketFactory changes the process-wide default, so every
			// HttpsURLConnection opened afterwards, here or elsewhere in the app, uses this
			// factory. Any failure is printed and the previous default stays.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped entirely in local test mode. SpeedTester.useBackupServer drives retries: on a
	 * failure while it is false it is set and sendResultBackup posts the same result; while it is
	 * true it is cleared and, on every path but the URL-parse one, the result is saved with
	 * saveSendFail. Because sendResultBackup leaves the flag as found, it is still true after a
	 * fallback, so the next call's first failure is saved instead of retried.
	 */
	void sendResult() {
		if (SplashActivity.localTestMode) {
			return;
		}

		// The last character of timestampText picks the key row: 0→0, 1→1, 2 or 8→5, 3 or 7→4, 4
		// or 6→3, 5 or 9→2. A timestamp ending in 7 uses row 4. The timestamp must be non-empty
		// and end in a digit, or substring or parseInt throws.
		int lastIndex = SpeedTester.timestampText.length() - 1;
		int lastDigit = Integer.parseInt(SpeedTester.timestampText.substring(lastIndex, SpeedTester.timestampText.length()));

		// parseInt of one character yields 0 to 9 or throws, so these cases cover every outcome
		// and keySetIndex is always set from the current timestamp.
		switch (lastDigit) {
			case 0:
				SpeedTester.keySetIndex = 0;
				break;
			case 1:
				SpeedTester.keySetIndex = 1;
				break;
			case 2:
			case 8:
				SpeedTester.keySetIndex = 5;
				break;
			case 3:
			case 7:
				SpeedTester.keySetIndex = 4;
				break;
			case 4:
			case 6:
				SpeedTester.keySetIndex = 3;
				break;
			case 5:
			case 9:
				SpeedTester.keySetIndex = 2;
				break;
		}

		String urlString;
		if (SplashActivity.mode.equals("test")) {
			urlString = "https://www.speedhost.example/mobiletest/benchtool_sep.asp";
		} else {
			urlString = "https://www.speedhost.example/mobiletest/benchtool_sep.asp";
		}

		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (SpeedTester.useBackupServer){
				SpeedTester.useBackupServer = false;
			} else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}

		HttpsURLConnection conn = null;
		try {
			// The default SSL factory is installed right before opening, so this connection is
			// created with it.
			installDefaultSslContext();
			conn = (HttpsURLConnection)url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			if (SpeedTester.useBackupServer){
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			} else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}

		conn.setReadTimeout(SpeedTester.timeoutMs);
		conn.setConnectTimeout(SpeedTester.timeoutMs);
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
			if (SpeedTester.useBackupServer){
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			} else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		// Table keys come first in column order, then a long run of fixed keys. sendResultBackup
		// builds the same sequence and resendFailedResult replays stored values by position, so a
		// new field has to be added to all three.
		StringBuffer sendBuffer = new StringBuffer();

		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][0], "1");
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][1], Build.VERSION.RELEASE);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][2], getDeviceModel());
		// resultValues is read at fixed positions 1, 2, 3, 5, 6, 7 and 8 plus clientIpSlot and
		// bssidSlot; an array too short for these throws ArrayIndexOutOfBoundsException before
		// anything is sent.
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][3], SpeedTester.resultBuffer.resultValues[1]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][4], SpeedTester.resultBuffer.resultValues[2]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][5], SpeedTester.resultBuffer.resultValues[3]);
		// Formatted with Locale.US, so the decimal separator is a point whatever the device locale.
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][6], String.format(Locale.US, "%.2f", SpeedTester.blinkRateDown));
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][7], String.format(Locale.US, "%.2f", SpeedTester.blinkRateUp));
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][8], SpeedTester.resultBuffer.resultValues[5]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][9], SpeedTester.resultBuffer.resultValues[6]);

		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][0], SpeedTester.resultBuffer.resultValues[7]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][1], SpeedTester.resultBuffer.resultValues[8]);

		// Location: first and last GPS fix, else first and last network fix
		if(SpeedTester.gpsCount > 0) {
			// With a single position the last-position keys are left out entirely; with two or
			// more, index gpsCount - 1 is the last stored one, so five positions send entries 0
			// and 4.
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], SpeedTester.gpsLatitudes[0]);
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], SpeedTester.gpsLongitudes[0]);

			if (SpeedTester.gpsCount > 1) {
				appendDouble(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][0], SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1]);
				appendDouble(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][1], SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]);
			}
		} else if(SpeedTester.networkCount > 0) {
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], SpeedTester.networkLatitudes[0]);
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], SpeedTester.networkLongitudes[0]);

			if(SpeedTester.networkCount > 1) {
				// Network positions go through Double.toString directly, which gives the same text
				// appendDouble would.
				appendParam(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][0], Double.toString(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1]));
				appendParam(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][1], Double.toString(SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]));
			}
		} else {
			// With no position at all both first-position keys are sent as "0" and the
			// last-position keys are omitted.
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], "0");
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], "0");
		}

		if(SpeedTestActivity.networkWarning){
			// The warning code is sent only while networkWarning is set; otherwise the fixed text
			// "0" goes under this key.
			appendInt(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][4], SpeedTestActivity.warningCode);
		} else {
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][4], "0");
		}

		// Location Provider Info
		if(SpeedTester.gpsCount > 0)
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5], "gps");
		else if (SpeedTester.networkCount > 0)
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5], "network");
		else
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5], SpeedTester.lastProvider);

		// The client IP comes from the result buffer slot; SpeedTester.externalIp, which
		// fetchExternalIp fills, is not part of this form.
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][6], SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.clientIpSlot]);
		appendInt(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][7], SpeedTester.signalAverage);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][8], SpeedTester.currentVersion);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][9], SpeedTester.operatorCode);

		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][0], (SpeedTester.macAddress == null) ? "null" : SpeedTester.macAddress);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][1], (SpeedTester.ssid == null) ? "null" : SpeedTester.ssid);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][2], (SpeedTester.timestampText == null) ? "null" : SpeedTester.timestampText);

		// Standard deviations are divided by 1E06 and given six decimals, so 2500000 becomes
		// "2.500000"; jitter is sent unscaled.
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][3], String.format(Locale.US, "%.6f", SpeedTester.downStdDev / 1E06));
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][4], String.format(Locale.US, "%.6f", SpeedTester.upStdDev / 1E06));
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][5], String.format(Locale.US, "%.6f", SpeedTester.jitter));
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][6], (SpeedTester.sido == null) ? "null" : SpeedTester.sido);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][7], (SpeedTester.gugun == null) ? "null" : SpeedTester.gugun);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][8], (SpeedTester.dong == null) ? "null" : SpeedTester.dong);

		// Test server address
		String TestServerIPv4;
		try {
			// This blocks on a DNS lookup of the chosen server; a lookup failure sends the fixed
			// placeholder text instead of an address.
			InetAddress address = InetAddress.getByName(SpeedTester.currentServer);
			TestServerIPv4 = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			TestServerIPv4 = "000.000.000.000";
		} catch (NullPointerException e) {
			e.printStackTrace();
			TestServerIPv4 = "000.000.000.000";
		}

		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][9], TestServerIPv4);

		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][0], SpeedTester.getLocalAddress());
		// Both bounds are exclusive: 150.0 and 2500.0 give "0", while 151.0 gives "1".
		if (SpeedTester.totalDistance < 2500.f && SpeedTester.totalDistance > 150.f) {
			appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][1], "1");
		} else {
			appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][1], "0");
		}
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][2], SpeedTester.cellId);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][3], SpeedTester.lac);
		// A null value reaches appendParam, which sends the four letters "null" under this key.
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][4], null);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][5], SpeedTester.psc);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][6], null);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][7], SpeedTester.activeSetSize);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][8], null);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][9], SpeedTester.rssi);

		// Each count is sent as its decimal text, e.g. 120 gives "120".
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][0], ((Integer.toString(SpeedTester.totalSamples) == null) ? "null" : Integer.toString(SpeedTester.totalSamples)));
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][1], ((Integer.toString(SpeedTester.mode1Samples) == null) ? "null" : Integer.toString(SpeedTester.mode1Samples)));
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][2], ((Integer.toString(SpeedTester.mode2Samples) == null) ? "null" : Integer.toString(SpeedTester.mode2Samples)));
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][3], ((Integer.toString(SpeedTester.mode3Samples) == null) ? "null" : Integer.toString(SpeedTester.mode3Samples)));

		// A null slot value is sent as an empty string, while the other null text fields in this
		// form become "null".
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][4], (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.bssidSlot] == null) ? "" : SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.bssidSlot]);

		// Wi-Fi AP MAC: pad each part to two digits
		if (SpeedTester.bssid != null) {
			// The normalised form is written back to SpeedTester.bssid, so repeated calls
			// leave it unchanged. "0:1a:b" becomes "00:1a:0b". At most one zero is added, so an
			// empty input becomes "0".
			String temp[] = SpeedTester.bssid.split(":");
			SpeedTester.bssid = "";

			for (int i=0; i<temp.length; i++)
			{
				if (temp[i].length() < 2) {
					temp[i] = "0" + temp[i];
				}

				SpeedTester.bssid += temp[i] + ":";
			}

			SpeedTester.bssid = SpeedTester.bssid.substring(0, SpeedTester.bssid.length() - 1);
		}

		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][5], (SpeedTester.bssid == null) ? "null" : SpeedTester.bssid);

		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][6], SpeedTester.serverTime);

		// Mobile network detail
		appendInt(sendBuffer, "pci", SpeedTester.pci);
		appendInt(sendBuffer, "earfcn_uplink", SpeedTester.earfcnUplink);
		appendInt(sendBuffer, "earfcn_downlink", SpeedTester.earfcnDownlink);
		appendInt(sendBuffer, "cell_id", SpeedTester.cellId);
		appendParam(sendBuffer, "mnc", "");
		appendInt(sendBuffer, "rsrp", SpeedTester.lteDbm);
		appendInt(sendBuffer, "rsrq", SpeedTester.rsrq);
		appendParam(sendBuffer, "sinr", SpeedTester.sinr);
		appendParam(sendBuffer, "lte_rssi", SpeedTester.rssiText);
		appendParam(sendBuffer, "tx_power", SpeedTester.txPower);
		appendInt(sendBuffer, "cqi", SpeedTester.cqi);
		appendInt(sendBuffer, "band", SpeedTester.band);
		appendInt(sendBuffer, "bandwidth", SpeedTester.bandwidth);
		appendInt(sendBuffer, "tac", SpeedTester.tac);

		appendParam(sendBuffer, "mobile_quality_info", SpeedTestActivity.cellQualityText);

		appendParam(sendBuffer, "deviceid", SpeedTester.deviceId);

		appendParam(sendBuffer, "daegu", SpeedTester.gpsFlag);

		appendParam(sendBuffer, "ca_onoff", SpeedTester.caOnOff);
		appendParam(sendBuffer, "ca_pci", SpeedTester.caPci);
		appendParam(sendBuffer, "ca_freq", SpeedTester.caFreq);
		appendParam(sendBuffer, "ca", SpeedTester.caText);
		appendParam(sendBuffer, "s_pci", SpeedTester.secondaryPci);
		appendParam(sendBuffer, "s_freq", SpeedTester.secondaryFreq);

		appendInt(sendBuffer, "session_n", SpeedTester.sessionCount);
		appendInt(sendBuffer, "mSlow_time", SpeedTester.slowStartTime);
		appendInt(sendBuffer, "test_totaldownperiod", SpeedTester.downloadPeriod);
		appendInt(sendBuffer, "socket_LTE_size", SpeedTester.socketBufferSize);

		int mobile_LTE_size;
		// The assignment sits inside the condition: outside "5g" mode it is short-circuited and
		// the reply-derived mobileBufferSize is sent; in "5g" mode the override is sent unless it
		// is -1.
		if (!SplashActivity.mode.equals("5g") || (mobile_LTE_size = SpeedTester.overrideMobileBufferSize) == -1) {
			mobile_LTE_size = SpeedTester.mobileBufferSize;
		}
		appendInt(sendBuffer, "mobile_LTE_size", mobile_LTE_size);

		// Reported as excluded only above 1 ms, so a slow start of 0 or 1 sends "0".
		appendParam(sendBuffer, "exclude_slowstart", (SpeedTester.slowStartTime > 1)?"1":"0");

		appendInt(sendBuffer, "whole_avgDn", (int)SpeedTester.avgDownSpeed);
		// A NaN deviation passes null, which appendParam writes as "null"; otherwise it is scaled
		// by 1E06 like the other deviations.
		appendParam(sendBuffer, "whole_avgDn_stdev", (Double.isNaN(SpeedTester.lastDownStdDev) ? null : String.format(Locale.US, "%.6f", SpeedTester.lastDownStdDev / 1E06)));

		// Refreshes these two SpeedTestActivity fields from scanResults as a side effect; the new
		// values are sent a few keys later as wifiScanResultsize and wifiStr.
		SpeedTestActivity.scanCount = SpeedTestActivity.scanResults.size();
		SpeedTestActivity.wifiScanText = SpeedTestActivity.toJson(SpeedTestActivity.scanResults);
		appendFloat(sendBuffer, "sum_distance_result", SpeedTester.totalDistance);
		appendDouble(sendBuffer, "loc_Altitude", SpeedTestActivity.altitude);
		appendFloat(sendBuffer, "loc_Bearing", SpeedTestActivity.bearing);
		appendFloat(sendBuffer, "loc_Speed", SpeedTestActivity.locationSpeed);
		appendInt(sendBuffer, "loc_satellites", SpeedTester.satelliteCount);
		appendParam(sendBuffer, "lightcheck", SpeedTestActivity.lightText);
		// The general timeoutMs is what is reported as the total ping period.
		appendInt(sendBuffer, "test_totalpingperiod", SpeedTester.timeoutMs);
		appendInt(sendBuffer, "test_totalupperiod", SpeedTester.uploadPeriod);
		appendInt(sendBuffer, "reason", SpeedTester.errorReason);
		// Library builds report libraryCompanyName, the same value requestServer posts; other
		// flavors report companyName.
		appendParam(sendBuffer, "company_name", (SplashActivity.flavor.equals("library")) ? SpeedTester.libraryCompanyName : SpeedTester.companyName);
		appendParam(sendBuffer, "company_uid", SpeedTester.companyUid);
		appendInt(sendBuffer, "wififrequency", SpeedTestActivity.bssidFrequency);
		appendParam(sendBuffer, "postalcode", SpeedTester.postalCode);
		appendParam(sendBuffer, "address_fullname", SpeedTester.addressLine);
		appendParam(sendBuffer, "address_countryname", SpeedTester.countryName);
		appendParam(sendBuffer, "address_adminarea", SpeedTester.adminArea);
		appendParam(sendBuffer, "address_locality", SpeedTester.locality);
		appendParam(sendBuffer, "address_sublocality", SpeedTester.subLocality);
		appendParam(sendBuffer, "address_thoroughfare", SpeedTester.thoroughfare);
		appendParam(sendBuffer, "manufacturer", Build.BRAND);
		appendParam(sendBuffer, "place", SpeedTester.place);

		appendParam(sendBuffer, "urln", SpeedTester.urlN);
		appendParam(sendBuffer, "url1", SpeedTester.url1);
		appendParam(sendBuffer, "url2", SpeedTester.url2);
		appendParam(sendBuffer, "url3", SpeedTester.url3);
		appendParam(sendBuffer, "url4", SpeedTester.url4);
		appendParam(sendBuffer, "url5", SpeedTester.url5);
		appendParam(sendBuffer, "urldn1", SpeedTester.urlDn1);
		appendParam(sendBuffer, "urldn2", SpeedTester.urlDn2);
		appendParam(sendBuffer, "urldn3", SpeedTester.urlDn3);
		appendParam(sendBuffer, "urldn4", SpeedTester.urlDn4);
		appendParam(sendBuffer, "urldn5", SpeedTester.urlDn5);
		appendParam(sendBuffer, "dnengine", SpeedTester.dnEngine);

		appendParam(sendBuffer, "network_mccmnc", SpeedTester.networkOperatorCode);
		appendParam(sendBuffer, "sim_mccmnc", SpeedTester.simOperatorCode);

		appendParam(sendBuffer, "start_mode", SpeedTestActivity.startMode);

		appendParam(sendBuffer, "country", SpeedTester.mccCountry);

		appendParam(sendBuffer, "fucking", "lg");

		// skey and skeyId come from fields 3 and 4 of the selection reply, or are empty strings
		// after a fallback or a fixed-server path.
		appendParam(sendBuffer, "skey", SpeedTester.skey);
		appendParam(sendBuffer, "skey_id", SpeedTester.skeyId);

		appendParam(sendBuffer, "down_graph_500", SpeedTester.downSeries);
		appendParam(sendBuffer, "down_graph", SpeedTester.downSpeedLog);

		appendInt(sendBuffer, "cellInfossize", SpeedTestActivity.cellCount);
		appendParam(sendBuffer, "cellStr", SpeedTestActivity.cellInfoText);
		appendInt(sendBuffer, "wifiScanResultsize", SpeedTestActivity.scanCount);
		appendParam(sendBuffer, "wifiStr", SpeedTestActivity.wifiScanText);

		appendParam(sendBuffer, "uid", SpeedTester.uid);
		appendInt(sendBuffer, "mvno", SpeedTester.mvno);

		appendParam(sendBuffer, "ap_model", SpeedTester.resultId);
		appendParam(sendBuffer, "ap_manufacturer", SpeedTester.resultUrl);

		appendInt(sendBuffer, "conn_type_start", SpeedTester.activeNetTypeA);
		appendInt(sendBuffer, "conn_type_end", SpeedTester.activeNetTypeB);
		appendInt(sendBuffer, "tel_type_start", SpeedTester.radioTypeA);
		appendInt(sendBuffer, "tel_type_end", SpeedTester.radioTypeB);
		appendInt(sendBuffer, "metered_start", SpeedTester.meteredA);
		appendInt(sendBuffer, "metered_end", SpeedTester.meteredB);
		appendParam(sendBuffer, "net_state_detail", SpeedTester.detailedState);

		appendInt(sendBuffer, "up_session_n", SpeedTester.uploadSessionCount);

		appendParam(sendBuffer, "mocklocation", (SpeedTester.lastIsMock ? "1" : "0"));

		appendParam(sendBuffer, "down_mode", SpeedTester.downNetwork);
		appendParam(sendBuffer, "up_mode", SpeedTester.upNetwork);

		appendParam(sendBuffer, "firmware_ver", SpeedTestActivity.getFirmwareVersion());
		appendInt(sendBuffer, "lte_eci", SpeedTester.lteEci);
		appendInt(sendBuffer, "lte_enb", SpeedTester.enbId);
		appendParam(sendBuffer, "lte_nid", SpeedTester.lteNid);
		appendInt(sendBuffer, "lte_rssnr", SpeedTester.rssnr);
		appendInt(sendBuffer, "lte_ta", SpeedTester.timingAdvance);
		appendParam(sendBuffer, "lte_gci", SpeedTester.lteGci);
		appendInt(sendBuffer, "thirdg_ucid", SpeedTester.thirdgUcid);
		appendInt(sendBuffer, "thirdg_rnc", SpeedTester.thirdgRnc);

		appendInt(sendBuffer, "asu", SpeedTester.lteAsu);

		// toString output with all whitespace removed, so text such as "[1, 2]" becomes "[1,2]".
		appendParam(sendBuffer, "mode_graph_ping", (SpeedTester.pingNetworkTypes.toString().replaceAll("\\s","")));
		appendParam(sendBuffer, "mode_graph_down", (SpeedTester.downloadNetworkTypes.toString().replaceAll("\\s","")));
		appendParam(sendBuffer, "mode_graph_up", (SpeedTester.uploadNetworkTypes.toString().replaceAll("\\s","")));
		appendFloat(sendBuffer, "rate_5g_ping", SpeedTester.ping5gRate);
		appendFloat(sendBuffer, "rate_5g_down", SpeedTester.down5gRate);
		appendFloat(sendBuffer, "rate_5g_up", SpeedTester.up5gRate);

		appendFloat(sendBuffer, "freq_down", SpeedTester.freqDown);
		appendFloat(sendBuffer, "freq_up", SpeedTester.freqUp);

		appendParam(sendBuffer, "firmware_display", Build.DISPLAY);

		appendFloat(sendBuffer, "battery_temp", SpeedTester.batteryTemp);
		appendFloat(sendBuffer, "battery_percent", SpeedTester.batteryPercent);
		appendFloat(sendBuffer, "cpu_temp", SpeedTester.cpuTemp);

		// pingMode and counterType are sent as their numeric code fields, set from the selection
		// reply or left from an earlier one.
		appendInt(sendBuffer, "ping_type", SpeedTester.pingMode.code);
		appendInt(sendBuffer, "ping_send_count", SpeedTester.pingSent);
		appendInt(sendBuffer, "ping_recv_count", SpeedTester.pingReceived);

		appendInt(sendBuffer, "up_slow_time", SpeedTester.uploadSlowTime);

		appendParam(sendBuffer, "select_mode", SpeedTester.networkName);

		appendInt(sendBuffer, "wakeup_result", SpeedTester.probeResult);
		appendLong(sendBuffer, "wakeup_bytes", SpeedTester.probeBytesRead);

		appendInt(sendBuffer, "counter_type", SpeedTester.counterType.code);

		// Test mode logs the body with line breaks shown as "__" and spaces as "_", cut into
		// 4000-character pieces per Log call; a 9500-character body logs as 4000, 4000 and 1500.
		if (SplashActivity.mode.equals("test")) {
			String logStr = sendBuffer.toString().replace("\n", "__").replace("\r", "__").replace(" ", "_");
			Log.e("SendResult", urlString + "?");

			while (logStr.length() > 0) {
				if (logStr.length() <= 4000) {
					Log.e("devtrace", logStr);
					break;
				} else {
					Log.e("devtrace", logStr.substring(0, 4000));
					logStr = logStr.substring(4000);
				}
			}
		}

		PrintWriter sendWriter = null;
		try {
			// From here on, the saving branch of each failure sets errorReason to 11 only when it
			// is still 0, so a reason recorded earlier is kept.
			sendWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (SpeedTester.useBackupServer){
				if (SpeedTester.errorReason == 0)
					SpeedTester.errorReason = 11;
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			} else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		} catch (IOException e) {
			e.printStackTrace();
			if (SpeedTester.useBackupServer){
				if (SpeedTester.errorReason == 0)
					SpeedTester.errorReason = 11;
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			} else {
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}
		sendWriter.write(sendBuffer.toString());
		sendWriter.flush();
		// Closing the writer closes the request stream and completes the body before the reply is
		// requested.
		sendWriter.close();

		BufferedReader recvReader = null;
		try {
			// This reply is decoded as UTF-8, while sendResultBackup and resendFailedResult decode
			// theirs as EUC-KR.
			recvReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			conn.disconnect();
			if (SpeedTester.useBackupServer){
				if (SpeedTester.errorReason == 0)
					SpeedTester.errorReason = 11;
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			}
			else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		} catch (IOException e) {
			e.printStackTrace();
			conn.disconnect();
			if (SpeedTester.useBackupServer){
				if (SpeedTester.errorReason == 0)
					SpeedTester.errorReason = 11;
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			}
			else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}

		StringBuilder readBuffer = new StringBuilder();
		String inputStr = null;
		try {
			// Lines are joined with no separator, so a reply with lines "a" and "b" is stored as
			// "ab".
			while ((inputStr = recvReader.readLine()) != null) {
				readBuffer.append(inputStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
			conn.disconnect();
			if (SpeedTester.useBackupServer){
				if (SpeedTester.errorReason == 0)
					SpeedTester.errorReason = 11;
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			}
			else{
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}

		try {
			recvReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (SpeedTester.useBackupServer) {
				if (SpeedTester.errorReason == 0)
					SpeedTester.errorReason = 11;
				SpeedTester.useBackupServer = false;
				SpeedTestActivity.resultDatabase.saveSendFail();
			} else {
				SpeedTester.useBackupServer = true;
				sendResultBackup();
			}

			return;
		}

		conn.disconnect();

		// The joined reply is stored in SpeedTester.sendResponse and then judged by how it starts.
		SpeedTester.sendResponse = readBuffer.toString();

		if (SplashActivity.mode.equals("test")) {
			try {
				inputStr =  readBuffer.toString();
				Log.e("speedtest","ResponseCode:" + conn.getResponseCode());
				while (inputStr.length() > 0) {
					if(inputStr.length() <= 3000) {
						Log.e("speedtest", inputStr);
						break;
					} else {
						Log.e("speedtest", inputStr.substring(0, 3000));
						inputStr = inputStr.substring(3000);
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A reply starting with "<br>" counts as accepted: stored failures are loaded into
		// failedResults and each is posted again, one blocking request per entry. Any other
		// non-empty reply follows the same backup-or-save rule as the I/O errors. An empty reply
		// does neither, so the result is neither retried nor saved.
		if (SpeedTester.sendResponse != null && SpeedTester.sendResponse.length() > 0) {
			if(SpeedTester.sendResponse.startsWith("<br>")){
				SpeedTestActivity.resultDatabase.loadSendFails();
				// size is read again on every pass, and each resend overwrites keySetIndex from
				// its own stored date.
				for (int i=0; i<SpeedTester.failedResults.size(); i++) {
					resendFailedResult(i);
				}
			} else {
				if(SpeedTester.useBackupServer){
					SpeedTester.useBackupServer = false;
					SpeedTestActivity.resultDatabase.saveSendFail();
				} else {
					SpeedTester.useBackupServer = true;
					sendResultBackup();
				}
			}
		}
	}

	/**
	 * Posts the same fields as sendResult. The host is "backup" while useBackupServer is set and
	 * "www" otherwise, and test builds always use the backup host. Every failure here ends in
	 * saveSendFail with no further retry, and useBackupServer is left as found. Unlike sendResult,
	 * this method does not check localTestMode.
	 */
	void sendResultBackup() {
		// Recomputes keySetIndex from the same timestampText, so a fallback from sendResult uses
		// the same key row as the attempt that failed.
		int lastIndex = SpeedTester.timestampText.length() - 1;
		int lastDigit = Integer.parseInt(SpeedTester.timestampText.substring(lastIndex, SpeedTester.timestampText.length()));

		switch (lastDigit) {
			case 0:
				SpeedTester.keySetIndex = 0;
				break;
			case 1:
				SpeedTester.keySetIndex = 1;
				break;
			case 2:
			case 8:
				SpeedTester.keySetIndex = 5;
				break;
			case 3:
			case 7:
				SpeedTester.keySetIndex = 4;
				break;
			case 4:
			case 6:
				SpeedTester.keySetIndex = 3;
				break;
			case 5:
			case 9:
				SpeedTester.keySetIndex = 2;
				break;
		}

		String urlString;
		if (SplashActivity.mode.equals("test")) {
			urlString = "https://backup.speedhost.example/mobiletest/benchtool_sep.asp";
		} else {
			// When reached from sendResult the flag has just been set, so the backup host is used;
			// the www host is chosen only when this runs with the flag clear.
			String serverDomain = (SpeedTester.useBackupServer? "backup" : "www");
			urlString = "https://" + serverDomain + ".speedhost.example/mobiletest/benchtool_sep.asp";
		}

		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}

		HttpsURLConnection conn = null;
		try {
			installDefaultSslContext();
			// From here every failure is final: the result is saved with saveSendFail and no other
			// host is tried.
			conn = (HttpsURLConnection)url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}

		conn.setReadTimeout(SpeedTester.timeoutMs);
		conn.setConnectTimeout(SpeedTester.timeoutMs);
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sendBuffer = new StringBuffer();
		// Built field for field as in sendResult, so the two bodies must change together;
		// sendResult's buffer is local to that call and cannot be reused here.
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][0], "1");
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][1], Build.VERSION.RELEASE);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][2], getDeviceModel());
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][3], SpeedTester.resultBuffer.resultValues[1]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][4], SpeedTester.resultBuffer.resultValues[2]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][5], SpeedTester.resultBuffer.resultValues[3]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][6], String.format(Locale.US, "%.2f", SpeedTester.blinkRateDown));
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][7], String.format(Locale.US, "%.2f", SpeedTester.blinkRateUp));
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][8], SpeedTester.resultBuffer.resultValues[5]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][9], SpeedTester.resultBuffer.resultValues[6]);

		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][0], SpeedTester.resultBuffer.resultValues[7]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][1], SpeedTester.resultBuffer.resultValues[8]);

		// Location: first and last GPS fix, else first and last network fix
		if(SpeedTester.gpsCount > 0){
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], SpeedTester.gpsLatitudes[0]);
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], SpeedTester.gpsLongitudes[0]);
			if(SpeedTester.gpsCount > 1) {
				appendDouble(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][0], SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1]);
				appendDouble(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][1], SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]);
			}
		} else if(SpeedTester.networkCount > 0){
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], SpeedTester.networkLatitudes[0]);
			appendDouble(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], SpeedTester.networkLongitudes[0]);

			if(SpeedTester.networkCount > 1) {
				appendParam(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][0], Double.toString(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1]));
				appendParam(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][1], Double.toString(SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]));
			}
		} else {
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], "0");
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], "0");
		}
		if(SpeedTestActivity.networkWarning){
			appendInt(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][4], SpeedTestActivity.warningCode);
		}else{
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][4], "0");
		}

		// Location Provider Info
		if(SpeedTester.gpsCount > 0)
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5],  "gps");
		else if(SpeedTester.networkCount > 0)
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5],  "network");
		else
			appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5],  SpeedTester.lastProvider);

		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][6], SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.clientIpSlot]);
		appendInt(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][7], SpeedTester.signalAverage);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][8], SpeedTester.currentVersion);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][9], SpeedTester.operatorCode);

		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][0], (SpeedTester.macAddress == null) ? "null" : SpeedTester.macAddress);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][1], (SpeedTester.ssid == null) ? "null" : SpeedTester.ssid);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][2], (SpeedTester.timestampText == null) ? "null" : SpeedTester.timestampText);

		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][3], String.format(Locale.US, "%.6f", SpeedTester.downStdDev / 1E06));
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][4], String.format(Locale.US, "%.6f", SpeedTester.upStdDev / 1E06));
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][5], String.format(Locale.US, "%.6f", SpeedTester.jitter));
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][6], (SpeedTester.sido == null) ? "null" : SpeedTester.sido);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][7], (SpeedTester.gugun == null) ? "null" : SpeedTester.gugun);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][8], (SpeedTester.dong == null) ? "null" : SpeedTester.dong);

		// Test server address
		String TestServerIPv4;
		try {
			InetAddress address = InetAddress.getByName(SpeedTester.currentServer);
			TestServerIPv4 = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			TestServerIPv4 = "000.000.000.000";
		} catch (NullPointerException e) {
			e.printStackTrace();
			TestServerIPv4 = "000.000.000.000";
		}

		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][9], TestServerIPv4);

		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][0], SpeedTester.getLocalAddress());
		if (SpeedTester.totalDistance < 2500.f && SpeedTester.totalDistance > 150.f) {
			appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][1], "1");
		} else {
			appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][1], "0");
		}
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][2], SpeedTester.cellId);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][3], SpeedTester.lac);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][4], null);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][5], SpeedTester.psc);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][6], null);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][7], SpeedTester.activeSetSize);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][8], null);
		appendInt(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][9], SpeedTester.rssi);

		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][0], ((Integer.toString(SpeedTester.totalSamples) == null) ? "null" : Integer.toString(SpeedTester.totalSamples)));
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][1], ((Integer.toString(SpeedTester.mode1Samples) == null) ? "null" : Integer.toString(SpeedTester.mode1Samples)));
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][2], ((Integer.toString(SpeedTester.mode2Samples) == null) ? "null" : Integer.toString(SpeedTester.mode2Samples)));
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][3], ((Integer.toString(SpeedTester.mode3Samples) == null) ? "null" : Integer.toString(SpeedTester.mode3Samples)));

		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][4], (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.bssidSlot] == null) ? "" : SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.bssidSlot]);

		// Wi-Fi AP MAC: pad each part to two digits
		if (SpeedTester.bssid != null) {
			// If sendResult already padded bssid, padding it again changes nothing, so running
			// this a second time leaves the same text.
			String temp[] = SpeedTester.bssid.split(":");
			SpeedTester.bssid = "";

			for (int i=0; i<temp.length; i++)
			{
				if (temp[i].length() < 2) {
					temp[i] = "0" + temp[i];
				}

				SpeedTester.bssid += temp[i] + ":";
			}

			SpeedTester.bssid = SpeedTester.bssid.substring(0, SpeedTester.bssid.length() - 1);
		}

		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][5], (SpeedTester.bssid == null) ? "null" : SpeedTester.bssid);

		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][6], SpeedTester.serverTime);

		// Mobile network detail
		appendInt(sendBuffer, "pci", SpeedTester.pci);
		appendInt(sendBuffer, "earfcn_uplink", SpeedTester.earfcnUplink);
		appendInt(sendBuffer, "earfcn_downlink", SpeedTester.earfcnDownlink);
		appendInt(sendBuffer, "cell_id", SpeedTester.cellId);
		appendParam(sendBuffer, "mnc", "");
		appendInt(sendBuffer, "rsrp", SpeedTester.lteDbm);
		appendInt(sendBuffer, "rsrq", SpeedTester.rsrq);
		appendParam(sendBuffer, "sinr", SpeedTester.sinr);
		appendParam(sendBuffer, "lte_rssi", SpeedTester.rssiText);
		appendParam(sendBuffer, "tx_power", SpeedTester.txPower);
		appendInt(sendBuffer, "cqi", SpeedTester.cqi);
		appendInt(sendBuffer, "band", SpeedTester.band);
		appendInt(sendBuffer, "bandwidth", SpeedTester.bandwidth);
		appendInt(sendBuffer, "tac", SpeedTester.tac);

		appendParam(sendBuffer, "mobile_quality_info", SpeedTestActivity.cellQualityText);

		appendParam(sendBuffer, "deviceid", SpeedTester.deviceId);

		appendParam(sendBuffer, "daegu", SpeedTester.gpsFlag);

		appendParam(sendBuffer, "ca_onoff", SpeedTester.caOnOff);
		appendParam(sendBuffer, "ca_pci", SpeedTester.caPci);
		appendParam(sendBuffer, "ca_freq", SpeedTester.caFreq);
		appendParam(sendBuffer, "ca", SpeedTester.caText);
		appendParam(sendBuffer, "s_pci", SpeedTester.secondaryPci);
		appendParam(sendBuffer, "s_freq", SpeedTester.secondaryFreq);

		appendInt(sendBuffer, "session_n", SpeedTester.sessionCount);
		appendInt(sendBuffer, "mSlow_time", SpeedTester.slowStartTime);
		appendInt(sendBuffer, "test_totaldownperiod", SpeedTester.downloadPeriod);
		appendInt(sendBuffer, "socket_LTE_size", SpeedTester.socketBufferSize);

		int mobile_LTE_size;
		if (!SplashActivity.mode.equals("5g") || (mobile_LTE_size = SpeedTester.overrideMobileBufferSize) == -1) {
			mobile_LTE_size = SpeedTester.mobileBufferSize;
		}
		appendInt(sendBuffer, "mobile_LTE_size", mobile_LTE_size);

		appendParam(sendBuffer, "exclude_slowstart", (SpeedTester.slowStartTime > 1)?"1":"0");
		appendInt(sendBuffer, "whole_avgDn", (int)SpeedTester.avgDownSpeed);
		appendParam(sendBuffer, "whole_avgDn_stdev", (Double.isNaN(SpeedTester.lastDownStdDev) ? null : String.format(Locale.US, "%.6f", SpeedTester.lastDownStdDev / 1E06)));

		// Refreshes the same SpeedTestActivity scan fields as sendResult before they are sent.
		SpeedTestActivity.scanCount = SpeedTestActivity.scanResults.size();
		SpeedTestActivity.wifiScanText = SpeedTestActivity.toJson(SpeedTestActivity.scanResults);
		appendFloat(sendBuffer, "sum_distance_result", SpeedTester.totalDistance);
		appendDouble(sendBuffer, "loc_Altitude", SpeedTestActivity.altitude);
		appendFloat(sendBuffer, "loc_Bearing", SpeedTestActivity.bearing);
		appendFloat(sendBuffer, "loc_Speed", SpeedTestActivity.locationSpeed);
		appendInt(sendBuffer, "loc_satellites", SpeedTester.satelliteCount);
		appendParam(sendBuffer, "lightcheck", SpeedTestActivity.lightText);
		appendInt(sendBuffer, "test_totalpingperiod", SpeedTester.timeoutMs);
		appendInt(sendBuffer, "test_totalupperiod", SpeedTester.uploadPeriod);
		appendInt(sendBuffer, "reason", SpeedTester.errorReason);
		appendParam(sendBuffer, "company_name", (SplashActivity.flavor.equals("library")) ? SpeedTester.libraryCompanyName : SpeedTester.companyName);
		appendParam(sendBuffer, "company_uid", SpeedTester.companyUid);
		appendInt(sendBuffer, "wififrequency", SpeedTestActivity.bssidFrequency);
		appendParam(sendBuffer, "postalcode", SpeedTester.postalCode);
		appendParam(sendBuffer, "address_fullname", SpeedTester.addressLine);
		appendParam(sendBuffer, "address_countryname", SpeedTester.countryName);
		appendParam(sendBuffer, "address_adminarea", SpeedTester.adminArea);
		appendParam(sendBuffer, "address_locality", SpeedTester.locality);
		appendParam(sendBuffer, "address_sublocality", SpeedTester.subLocality);
		appendParam(sendBuffer, "address_thoroughfare", SpeedTester.thoroughfare);
		appendParam(sendBuffer, "manufacturer", Build.BRAND);
		appendParam(sendBuffer, "place", SpeedTester.place);

		appendParam(sendBuffer, "urln", SpeedTester.urlN);
		appendParam(sendBuffer, "url1", SpeedTester.url1);
		appendParam(sendBuffer, "url2", SpeedTester.url2);
		appendParam(sendBuffer, "url3", SpeedTester.url3);
		appendParam(sendBuffer, "url4", SpeedTester.url4);
		appendParam(sendBuffer, "url5", SpeedTester.url5);
		appendParam(sendBuffer, "urldn1", SpeedTester.urlDn1);
		appendParam(sendBuffer, "urldn2", SpeedTester.urlDn2);
		appendParam(sendBuffer, "urldn3", SpeedTester.urlDn3);
		appendParam(sendBuffer, "urldn4", SpeedTester.urlDn4);
		appendParam(sendBuffer, "urldn5", SpeedTester.urlDn5);
		appendParam(sendBuffer, "dnengine", SpeedTester.dnEngine);

		appendParam(sendBuffer, "network_mccmnc", SpeedTester.networkOperatorCode);
		appendParam(sendBuffer, "sim_mccmnc", SpeedTester.simOperatorCode);

		appendParam(sendBuffer, "start_mode", SpeedTestActivity.startMode);

		appendParam(sendBuffer, "country", SpeedTester.mccCountry);

		appendParam(sendBuffer, "fucking", "lg");

		appendParam(sendBuffer, "skey", SpeedTester.skey);
		appendParam(sendBuffer, "skey_id", SpeedTester.skeyId);

		appendParam(sendBuffer, "down_graph_500", SpeedTester.downSeries);
		appendParam(sendBuffer, "down_graph", SpeedTester.downSpeedLog);

		appendInt(sendBuffer, "cellInfossize", SpeedTestActivity.cellCount);
		appendParam(sendBuffer, "cellStr", SpeedTestActivity.cellInfoText);
		appendInt(sendBuffer, "wifiScanResultsize", SpeedTestActivity.scanCount);
		appendParam(sendBuffer, "wifiStr", SpeedTestActivity.wifiScanText);

		appendParam(sendBuffer, "uid", SpeedTester.uid);
		appendInt(sendBuffer, "mvno", SpeedTester.mvno);

		appendParam(sendBuffer, "ap_model", SpeedTester.resultId);
		appendParam(sendBuffer, "ap_manufacturer", SpeedTester.resultUrl);

		appendInt(sendBuffer, "conn_type_start", SpeedTester.activeNetTypeA);
		appendInt(sendBuffer, "conn_type_end", SpeedTester.activeNetTypeB);
		appendInt(sendBuffer, "tel_type_start", SpeedTester.radioTypeA);
		appendInt(sendBuffer, "tel_type_end", SpeedTester.radioTypeB);
		appendInt(sendBuffer, "metered_start", SpeedTester.meteredA);
		appendInt(sendBuffer, "metered_end", SpeedTester.meteredB);
		appendParam(sendBuffer, "net_state_detail", SpeedTester.detailedState);

		appendInt(sendBuffer, "up_session_n", SpeedTester.uploadSessionCount);

		appendParam(sendBuffer, "mocklocation", (SpeedTester.lastIsMock ? "1" : "0"));

		appendParam(sendBuffer, "down_mode", SpeedTester.downNetwork);
		appendParam(sendBuffer, "up_mode", SpeedTester.upNetwork);

		appendParam(sendBuffer, "firmware_ver", SpeedTestActivity.getFirmwareVersion());
		appendInt(sendBuffer, "lte_eci", SpeedTester.lteEci);
		appendInt(sendBuffer, "lte_enb", SpeedTester.enbId);
		appendParam(sendBuffer, "lte_nid", SpeedTester.lteNid);
		appendInt(sendBuffer, "lte_rssnr", SpeedTester.rssnr);
		appendInt(sendBuffer, "lte_ta", SpeedTester.timingAdvance);
		appendParam(sendBuffer, "lte_gci", SpeedTester.lteGci);
		appendInt(sendBuffer, "thirdg_ucid", SpeedTester.thirdgUcid);
		appendInt(sendBuffer, "thirdg_rnc", SpeedTester.thirdgRnc);

		appendInt(sendBuffer, "asu", SpeedTester.lteAsu);

		appendParam(sendBuffer, "mode_graph_ping", (SpeedTester.pingNetworkTypes.toString().replaceAll("\\s","")));
		appendParam(sendBuffer, "mode_graph_down", (SpeedTester.downloadNetworkTypes.toString().replaceAll("\\s","")));
		appendParam(sendBuffer, "mode_graph_up", (SpeedTester.uploadNetworkTypes.toString().replaceAll("\\s","")));
		appendFloat(sendBuffer, "rate_5g_ping", SpeedTester.ping5gRate);
		appendFloat(sendBuffer, "rate_5g_down", SpeedTester.down5gRate);
		appendFloat(sendBuffer, "rate_5g_up", SpeedTester.up5gRate);

		appendFloat(sendBuffer, "freq_down", SpeedTester.freqDown);
		appendFloat(sendBuffer, "freq_up", SpeedTester.freqUp);

		appendParam(sendBuffer, "firmware_display", Build.DISPLAY);

		appendFloat(sendBuffer, "battery_temp", SpeedTester.batteryTemp);
		appendFloat(sendBuffer, "battery_percent", SpeedTester.batteryPercent);
		appendFloat(sendBuffer, "cpu_temp", SpeedTester.cpuTemp);

		appendInt(sendBuffer, "ping_type", SpeedTester.pingMode.code);
		appendInt(sendBuffer, "ping_send_count", SpeedTester.pingSent);
		appendInt(sendBuffer, "ping_recv_count", SpeedTester.pingReceived);

		appendInt(sendBuffer, "up_slow_time", SpeedTester.uploadSlowTime);

		appendParam(sendBuffer, "select_mode", SpeedTester.networkName);

		appendInt(sendBuffer, "wakeup_result", SpeedTester.probeResult);
		appendLong(sendBuffer, "wakeup_bytes", SpeedTester.probeBytesRead);

		appendInt(sendBuffer, "counter_type", SpeedTester.counterType.code);

		if (SplashActivity.mode.equals("test")) {
			String logStr = sendBuffer.toString().replace("\n", "__").replace("\r", "__").replace(" ","_");
			Log.d("SendResultBackup", urlString + "?");

			while (logStr.length() > 0) {
				if (logStr.length() <= 4000) {
					Log.d("devtrace", logStr);
					break;
				} else {
					Log.d("devtrace", logStr.substring(0, 4000));
					logStr = logStr.substring(4000);
				}
			}
		}

		PrintWriter sendWriter = null;
		try {
			sendWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (SpeedTester.errorReason == 0)
				SpeedTester.errorReason = 11;
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			if (SpeedTester.errorReason == 0)
				SpeedTester.errorReason = 11;
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}

		sendWriter.write(sendBuffer.toString());
		sendWriter.flush();
		sendWriter.close();

		BufferedReader recvReader = null;
		try {
			// Unlike sendResult, this reply is decoded as EUC-KR.
			recvReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Logs the status code and message; getResponseCode can itself throw IOException,
			// which is printed and ignored before the result is saved.
			try {
				Log.d("devlog", "BufferedReader UnsupportedEncodingException Code:" + conn.getResponseCode() + " Msg:" + conn.getResponseMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			conn.disconnect();
			if (SpeedTester.errorReason == 0)
				SpeedTester.errorReason = 11;
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				Log.d("devlog", "BufferedReader IOException Code:" + conn.getResponseCode() + " Msg:" + conn.getResponseMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			conn.disconnect();
			if (SpeedTester.errorReason == 0)
				SpeedTester.errorReason = 11;
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}

		StringBuilder readBuffer = new StringBuilder();
		String inputStr = null;
		try {
			while ((inputStr = recvReader.readLine()) != null){
				readBuffer.append(inputStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
			conn.disconnect();
			if (SpeedTester.errorReason == 0)
				SpeedTester.errorReason = 11;
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}

		try {
			recvReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (SpeedTester.errorReason == 0)
				SpeedTester.errorReason = 11;
			SpeedTestActivity.resultDatabase.saveSendFail();
			return;
		}

		conn.disconnect();

		// Logs the raw reply only for the test and develop flavors and two library versionName
		// values.
		if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("develop") || (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming")))) {
			Log.d("devlog", "buff = " + readBuffer.toString());
		}

		SpeedTester.sendResponse = readBuffer.toString();

		if (SplashActivity.mode.equals("test")) {
			try {
				Log.e("devtrace","ANNA:"+conn.getResponseCode() + " " + SpeedTester.sendResponse);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Same acceptance rule as sendResult, but any other non-empty reply is saved at once with
		// no further host; an empty reply is neither saved nor resent.
		if (SpeedTester.sendResponse != null && SpeedTester.sendResponse.length() > 0) {
			if(SpeedTester.sendResponse.startsWith("<br>")) {
				if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("develop") || (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming")))) {
					Log.d("devlog", "difficurttest() 111 test_return = " + SpeedTester.sendResponse.substring(0,4));
				}

				SpeedTestActivity.resultDatabase.loadSendFails();
				for (int i=0; i<SpeedTester.failedResults.size(); i++) {
					resendFailedResult(i);
				}
			} else {
				if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("develop") || (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming")))) {
					Log.d("devlog", "difficurttest() 222 test_return = " + SpeedTester.sendResponse.substring(0, Math.min(4, SpeedTester.sendResponse.length())));
				}

				SpeedTestActivity.resultDatabase.saveSendFail();
			}
		}
	}

	/**
	 * Reads the first line of a fixed page into SpeedTester.externalIp, trimmed. One versionName
	 * skips the lookup and returns false. A reply with no line leaves externalIp unchanged yet
	 * returns true, while a close failure after a successful read returns false with the new value
	 * already stored.
	 */
	public boolean fetchExternalIp() {
		if (SplashActivity.versionName.equals("HHI")) {
			return false;
		}

		String urlString =  "https://www.speedhost.example/save/select_testerip_mobile.asp";
		URL url = null;

		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		conn.setReadTimeout(SpeedTester.timeoutMs);
		conn.setConnectTimeout(SpeedTester.timeoutMs);
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);

		BufferedReader recvReader = null;
		try {
			// getInputStream performs the request; a connection problem or HTTP error status
			// surfaces here as an IOException and returns false.
			recvReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			String ip = recvReader.readLine();
			if(ip!=null) SpeedTester.externalIp = ip.trim();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try
		{
			recvReader.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("develop")) {
			Log.d("devlog", "getExtenalIp control.ext_ip = " + SpeedTester.externalIp);
		}

		return true;
	}

	/**
	 * Returns the first non-empty of Build.MODEL, DEVICE, PRODUCT and BOARD, or "Unknown" when all
	 * are empty, so callers never receive null or an empty name.
	 */
	public String getDeviceModel(){
		String retval;
		retval = Build.MODEL;

		if ( TextUtils.isEmpty(retval) ) {
			retval = Build.DEVICE;
			if ( TextUtils.isEmpty(retval) ) {
				retval = Build.PRODUCT;
				if ( TextUtils.isEmpty(retval) ) {
					retval = Build.BOARD;
					if ( TextUtils.isEmpty(retval) ) {
						retval = "Unknown";
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Chooses the selection URL from flavor and versionName. It then calls requestServer up to
	 * retryCount times and, if all attempts fail, up to retryCount times more against the backup
	 * URLs. When both rounds fail, it fills in fixed servers and preset parameters and still
	 * returns true, except for an expired company trial. After a successful request, a library app
	 * with contractState 0 returns false.
	 */
	public boolean selectServer(Context cxt) {
		boolean resultCode = false;
		// The retry loops call requestServer at least once even when retryCount is 0 or negative;
		// with retryCount 3 a round makes at most three calls and stops at the first success.
		int repeat_count = SpeedTester.retryCount;

		// The external IP lookup runs first on every path and its result is ignored, so its
		// failure does not stop selection.
		fetchExternalIp();

		// Select server URL by app type and customer
		if (SplashActivity.flavor.equals("company") || (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("woongjin")))
		{
			// The URL depends on flavor and versionName; the same chain is repeated in the backup
			// loop, so a new variant has to be added to both.
			SpeedTester.selectServerUrl = "https://www.speedhost.example/10mobile/select_server_mobile_chk_domain_ss.asp?model=android";
		}
		else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("KTroaming"))
		{
			SpeedTester.selectServerUrl = "https://www.speedhost.example/10mobile/roaming_select_server.asp?model=android";
		}
		else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("SKroaming"))
		{
			SpeedTester.selectServerUrl = "https://www.speedhost.example/10mobile/skt_roaming_select_server.asp?model=android";
		}
		else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("CJHV"))
		{
			SpeedTester.selectServerUrl = "http://speed.cable-partner.example/opening/save/select_server.asp?model=android";
		}
		else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("HHI"))
		{
			// Fixed in-house server with preset parameters
			SpeedTester.selectServerUrl = "https://10.25.6.250/save/select_server.asp?model=android";
			// This variant never contacts the selection page: servers, parameters and a locally
			// generated serverTime are set here and the method returns true, with skey and skeyId
			// empty.
			SpeedTester.primaryServer = "10.25.6.250";
			SpeedTester.secondaryServer = "10.25.6.250";
			SpeedTester.currentServer = SpeedTester.primaryServer;
			SpeedTester.skey = "";
			SpeedTester.skeyId = "";
			SpeedTester.serverLabel = SpeedTester.currentVersion;
			// The device clock is formatted in the same "yyyy-MM-dd_HH:mm:ss" shape as the reply
			// field, so serverDate is derived the same way.
			SpeedTester.serverTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date(System.currentTimeMillis()));
			SpeedTester.serverDate = SpeedTester.serverTime.split("_")[0].trim();
			SpeedTester.serverDate = SpeedTester.serverDate.replace("-","");

			SpeedTester.sessionCount = 3;
			SpeedTester.uploadSessionCount = 2;

			SpeedTester.slowStartTime = 0;
			SpeedTester.downloadPeriod = 10000;

			SpeedTester.socketBufferSize = 0;
			SpeedTester.mobileBufferSize = 0;
			// The windows follow from the preset values: 10000 - 0 gives a 10000 ms download
			// window, while the upload window uses whatever uploadSlowTime already holds.
			SpeedTester.downloadMeasurePeriod = SpeedTester.downloadPeriod - SpeedTester.slowStartTime;

			SpeedTester.serverCount = 50;

			SpeedTester.uploadPeriod = 5000;
			SpeedTester.uploadMeasurePeriod = SpeedTester.uploadPeriod - SpeedTester.uploadSlowTime;
			return true;
		}
		else
		{
			// Test mode is checked before localTestMode, so a test-mode build still queries the
			// selection page even with the local flag set.
			if (SplashActivity.mode.equals("test"))
				SpeedTester.selectServerUrl = "https://www.speedhost.example/save/select_server_mobile_chk_domain_ss.asp?model=android";
			else if (SplashActivity.versionName.equals("KT5GTEST"))
				SpeedTester.selectServerUrl = "https://www.speedhost.example/11cust/partner/select_server_mobile_chk_domain_ss.asp?model=android";
			else if(SplashActivity.localTestMode) {
				// Local test server with preset parameters
				SpeedTester.primaryServer = "192.168.3.223";
				// Like the in-house variant, the local path returns true with fixed values, here
				// with five download sessions; sendResult later returns early under the same flag.
				SpeedTester.secondaryServer = "192.168.3.223";
				SpeedTester.currentServer = SpeedTester.primaryServer;
				SpeedTester.skey = "";
				SpeedTester.skeyId = "";
				SpeedTester.serverLabel = SpeedTester.currentVersion;
				SpeedTester.serverTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date(System.currentTimeMillis()));
				SpeedTester.serverDate = SpeedTester.serverTime.split("_")[0].trim();
				SpeedTester.serverDate = SpeedTester.serverDate.replace("-","");

				SpeedTester.sessionCount = 5;
				SpeedTester.uploadSessionCount = 1;

				SpeedTester.slowStartTime = 0;
				SpeedTester.downloadPeriod = 10000;

				SpeedTester.socketBufferSize = 0;
				SpeedTester.mobileBufferSize = 0;
				SpeedTester.downloadMeasurePeriod = SpeedTester.downloadPeriod - SpeedTester.slowStartTime;

				SpeedTester.serverCount = 50;

				SpeedTester.uploadPeriod = 5000;
				SpeedTester.uploadMeasurePeriod = SpeedTester.uploadPeriod - SpeedTester.uploadSlowTime;
				return true;
			}
			else
				SpeedTester.selectServerUrl = "https://www.speedhost.example/save/select_server_mobile_chk_domain_ss.asp?model=android";
		}

		// Primary round; resultCode is still false afterwards only if every attempt failed.
		do {
			resultCode = requestServer();
			if (--repeat_count <= 0) break;
		} while (!resultCode);

		if (!resultCode) {
			repeat_count = SpeedTester.retryCount;
			// Backup round with a fresh retry budget. Only the default branch moves to a different
			// host; the other variants retry the URL they already had.
			do {
				// Retry with the backup selection server
				if (SplashActivity.flavor.equals("company") || (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("woongjin")))
				{
					SpeedTester.selectServerUrl = "https://www.speedhost.example/10mobile/select_server_mobile_chk_domain_ss.asp?model=android";
				}
				else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("KTroaming"))
				{
					SpeedTester.selectServerUrl = "https://www.speedhost.example/10mobile/roaming_select_server.asp?model=android";
				}
				else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("SKroaming"))
				{
					SpeedTester.selectServerUrl = "https://www.speedhost.example/10mobile/skt_roaming_select_server.asp?model=android";
				}
				else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("CJHV"))
				{
					SpeedTester.selectServerUrl = "http://speed.cable-partner.example/opening/save/select_server.asp?model=android";
				}
				else if (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("HHI"))
				{
					SpeedTester.selectServerUrl = "https://10.25.6.250/save/select_server.asp?model=android";
				}
				else
				{
					if (SplashActivity.versionName.equals("KT5GTEST"))
						SpeedTester.selectServerUrl = "https://backup.speedhost.example/11cust/partner/select_server_mobile_chk_domain_ss.asp?model=android";
					else
						SpeedTester.selectServerUrl = (SplashActivity.mode.equals("test"))? "https://www.speedhost.example/apptest/select_server_mobile_chk.asp?model=android" : "https://backup.speedhost.example/save/select_server_mobile_chk_domain_ss.asp?model=android";
				}

				resultCode = requestServer();
				if (--repeat_count <= 0) break;
			} while (!resultCode);

			if (!resultCode) {
				// Both rounds failed: errorReason 5 and serverSelected false record this, and
				// fixed fallback servers are chosen by versionName, with reportServer set only in
				// the default branch.
				SpeedTester.errorReason = 5;
				SpeedTester.serverSelected = false;

				if (SplashActivity.flavor.equals("test") || ((SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming"))))) {
					Log.d("devlogx", "getServerHostnew select server error control.errorReason = " + SpeedTester.errorReason);
				}

				// Fallback server addresses
				if (SplashActivity.versionName.equals("CJHV"))
				{
					SpeedTester.primaryServer = "203.0.113.20";
					SpeedTester.secondaryServer = "203.0.113.20";
				}
				else if (SplashActivity.versionName.equals("HHI"))
				{
					SpeedTester.primaryServer = "10.25.6.250";
					SpeedTester.secondaryServer = "10.25.6.250";
				}
				else
				{
					SpeedTester.primaryServer = "203.0.113.30";
					SpeedTester.secondaryServer = "203.0.113.30";
					SpeedTester.reportServer = "203.0.113.30";
				}
				SpeedTester.currentServer = SpeedTester.primaryServer;

				SpeedTester.serverLabel = SpeedTester.currentVersion;
				// No reply supplied serverTime or serverDate, so both come from the device clock.
				SpeedTester.serverTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date(System.currentTimeMillis()));
				SpeedTester.serverDate = SpeedTester.serverTime.split("_")[0].trim();
				SpeedTester.serverDate = SpeedTester.serverDate.replace("-","");

				// Company builds compare serverDate, parsed as an integer of the form YYYYMMDD,
				// with a fixed cutoff and stop with a toast past it; this check runs only when
				// both rounds failed.
				if (SplashActivity.flavor.equals("company") && Integer.parseInt(SpeedTester.serverDate) > 20151106) {
					Toast.makeText(cxt, "체험 기간 초과로 앱을 실행 할 수 없습니다.", Toast.LENGTH_LONG).show();
					return false;
				} else {
					SpeedTester.skey = "";
					SpeedTester.skeyId = "";

					// applyModePreset picks sessions and buffers by networkName; the download
					// window is recomputed after it and the upload period is fixed at 5000 ms.
					applyModePreset();
					SpeedTester.downloadMeasurePeriod = SpeedTester.downloadPeriod - SpeedTester.slowStartTime;

					SpeedTester.serverCount = 50;
					SpeedTester.uploadPeriod = 5000;
					SpeedTester.uploadMeasurePeriod = SpeedTester.uploadPeriod - SpeedTester.uploadSlowTime;

					// serverConfigured false marks a preset setup; contractState is forced to 1 so
					// a library build is not refused for contract state on this path.
					SpeedTester.serverConfigured = false;
					SpeedTester.contractState = 1;
					return true;
				}
			} else {
				// After a successful backup round, a library build whose reply set contractState
				// to 0 shows a toast and returns false, with the parsed servers left in place.
				if (SplashActivity.flavor.equals("library") && SpeedTester.contractState == 0) {
					Toast.makeText(cxt, "계약 기간 초과로 앱을 실행 할 수 없습니다.", Toast.LENGTH_LONG).show();
					return false;
				}

			}
		} else {
			// Same contract check after a successful primary round.
			if (SplashActivity.flavor.equals("library") && SpeedTester.contractState == 0) {
				Toast.makeText(cxt, "계약 기간 초과로 앱을 실행 할 수 없습니다.", Toast.LENGTH_LONG).show();
				return false;
			}
		}

		return resultCode;
	}

	/**
	 * A second selection protocol, marked by "simplify=1", with its own field order and no
	 * build-mode overrides. It sends startMode instead of networkName and always sends
	 * company_name. Every failure returns silently, leaving earlier values in place.
	 */
	void requestServerSimplified() {
		// Reads selectServerUrl as it currently stands, so that field must already be set before
		// this runs.
		URL url = null;
		try {
			url = new URL(SpeedTester.selectServerUrl);
		} catch (MalformedURLException e) {
			return;
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
		} catch (IOException e) {
			return;
		}

		conn.setReadTimeout(SpeedTester.timeoutMs);
		conn.setConnectTimeout(SpeedTester.timeoutMs);
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			return;
		}
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sendBuffer = new StringBuffer();
		// Unlike requestServer, telecom is sent for any non-empty operator code, with no
		// versionName excluded.
		if (!TextUtils.isEmpty(SpeedTester.operatorCode))
		{
			appendParam(sendBuffer,"telecom", SpeedTester.operatorCode);
		}
		appendParam(sendBuffer,"mode", SpeedTestActivity.startMode);
		appendParam(sendBuffer,"phonename", getDeviceModel());
		appendParam(sendBuffer, "company_name", SpeedTester.libraryCompanyName);

		appendParam(sendBuffer, "ipv6", (isIpv6Only())?"1":"0");
		// Requests the shorter reply layout that the switch below parses.
		appendParam(sendBuffer, "simplify", "1");

		PrintWriter sendWriter = null;
		try {
			sendWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return;
		} catch (IOException e) {
			return;
		}
		sendWriter.write(sendBuffer.toString());
		sendWriter.flush();

		if (SplashActivity.mode.equals("test")) {
			Log.e("TEST", "SelectServer " + SpeedTester.selectServerUrl + "&" + sendBuffer.toString());
		}

		BufferedReader recvReader = null;
		try {
			recvReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
		} catch (UnsupportedEncodingException e) {
			return;
		} catch (IOException e) {
			return;
		}

		String instr = null;
		try {
			instr = recvReader.readLine();
		} catch (IOException e) {
			return;
		}

		if (instr == null) {
			return;
		}

		instr = instr.trim();
		// Same regex split as requestServer, so a line of only pipes leaves every field untouched.
		String temp[] = instr.split("\\|");

		if (SplashActivity.mode.equals("test")) {
			Log.e("TEST", "SelectServer2 Result\n" + Arrays.toString(temp));
		}

		// Field order differs from requestServer: servers and ping mode come first, then counts,
		// periods and buffers. No override is applied here, so "5g" and "server" settings have no
		// effect.
		for (int i=0; i<temp.length; i++)
		{
			switch (i)
			{
				case 0:
					// Field 0 sets primary and current server only; secondaryServer keeps its
					// earlier value unless field 1 is present.
					SpeedTester.currentServer = SpeedTester.primaryServer = temp[i].trim();
					break;
				case 1:
					SpeedTester.secondaryServer = temp[i].trim();
					break;
				case 2:
					SpeedTester.reportServer = temp[i].trim();
					break;
				case 3:
					SpeedTester.pingMode = temp[i].trim().equals("0")? TestMode.SENDER_RECEIVER : TestMode.PING_PONG;
					break;
				case 4:
					int servercount =  Integer.parseInt(temp[i].trim());
					if (servercount > 0 && servercount <= 30000)
						servercount /= 100;
					else
						servercount = 50;

					SpeedTester.serverCount = servercount;
					break;
				case 5:
					int session_num = Integer.parseInt(temp[i].trim());
					if (session_num < 1)
						SpeedTester.sessionCount = 1;
					else if (session_num > 10)
						SpeedTester.sessionCount = 10;
					else
						SpeedTester.sessionCount = session_num;
					break;
				case 6:
					// 0 has no special meaning here; it is raised to 5000 like any smaller value.
					int down_period = Integer.parseInt(temp[i].trim());
					if (down_period < 5000) down_period = 5000;
					if (down_period > 30000) down_period = 30000;
					SpeedTester.downloadPeriod = down_period;
					break;
				case 7:
					// Clamped against the period from field 6 of this same reply, so 12000 and
					// 8000 give a 6000 ms slow start and a 6000 ms measured window.
					int down_slow_time = Integer.parseInt(temp[i].trim());
					if(down_slow_time<0) SpeedTester.slowStartTime = 0;
					else if(down_slow_time>SpeedTester.downloadPeriod/2) SpeedTester.slowStartTime = SpeedTester.downloadPeriod/2;
					else SpeedTester.slowStartTime = down_slow_time;
					SpeedTester.downloadMeasurePeriod = SpeedTester.downloadPeriod - SpeedTester.slowStartTime;
					break;
				case 8:
					// Same floors as requestServer: 0 for the socket buffer, 1 for the mobile
					// buffer.
					SpeedTester.socketBufferSize = Math.max(Integer.parseInt(temp[i].trim()), 0);
					break;
				case 9:
					SpeedTester.mobileBufferSize = Math.max(Integer.parseInt(temp[i].trim()), 1);
					break;
				case 10:
					int up_session_num = Integer.parseInt(temp[i].trim());
					if (up_session_num < 1)
						SpeedTester.uploadSessionCount = 1;
					else if (up_session_num > 10)
						SpeedTester.uploadSessionCount = 10;
					else
						SpeedTester.uploadSessionCount = up_session_num;
					break;
				case 11:
					int up_period = Integer.parseInt(temp[i].trim());
					if (up_period < 5000) up_period = 5000;
					if (up_period > 30000) up_period = 30000;
					SpeedTester.uploadPeriod = up_period;
					break;
				case 12:
					// Uses the upload period from field 11 just before it, so 10000 and 2000 give
					// a measured window of 8000.
					int up_slow_time = Integer.parseInt(temp[i].trim());
					if(up_slow_time<0) SpeedTester.uploadSlowTime = 0;
					else if(up_slow_time>SpeedTester.uploadPeriod/2) SpeedTester.uploadSlowTime = SpeedTester.uploadPeriod/2;
					else SpeedTester.uploadSlowTime = up_slow_time;
					SpeedTester.uploadMeasurePeriod = SpeedTester.uploadPeriod - SpeedTester.uploadSlowTime;
					break;
				case 13:
					SpeedTester.probeEnabled = temp[i].trim().equals("1");
					break;
				case 14:
					SpeedTester.probeTimeout = Math.min(Long.parseLong(temp[i].trim()), 2000);
					break;
				case 15:
					SpeedTester.probeBytes = Math.min(Long.parseLong(temp[i].trim()), 30*1024*1024);
					break;
				case 16:
					SpeedTester.counterType = temp[i].trim().equals("1")? DatagramMode.DATAGRAM_WITH_HEADER : DatagramMode.DATAGRAM_ONLY;
					break;
				default:
					break;
			}
		}
		try
		{
			recvReader.close();
			conn.disconnect();
		} catch (IOException e) {
		}
	}

	/**
	 * Resends one stored failed result. values is positional: each index pairs with the key next
	 * to it, and checkDateIndex, skeyIdIndex and index 158 all point into the same array. No
	 * failure here removes or marks the entry; only a "<br>" reply calls deleteSendFail with
	 * the id at index 158.
	 */
	public void resendFailedResult(int idx) {
		// The key row comes from the stored check date, with the same digit mapping as
		// sendResult, and it overwrites the shared keySetIndex.
		int lastIndex = SpeedTester.failedResults.get(idx).values[SpeedTester.failedResults.get(idx).checkDateIndex].length() - 1;
		// Takes the last character of the stored check date; an empty date or a non-digit last
		// character throws, which also ends the caller's resend loop.
		int lastDigit = Integer.parseInt(SpeedTester.failedResults.get(idx).values[SpeedTester.failedResults.get(idx).checkDateIndex].substring(lastIndex,
				SpeedTester.failedResults.get(idx).values[SpeedTester.failedResults.get(idx).checkDateIndex].length()));

		switch (lastDigit) {
			case 0:
				SpeedTester.keySetIndex = 0;
				break;
			case 1:
				SpeedTester.keySetIndex = 1;
				break;
			case 2:
			case 8:
				SpeedTester.keySetIndex = 5;
				break;
			case 3:
			case 7:
				SpeedTester.keySetIndex = 4;
				break;
			case 4:
			case 6:
				SpeedTester.keySetIndex = 3;
				break;
			case 5:
			case 9:
				SpeedTester.keySetIndex = 2;
				break;
		}

		String urlString = "";

		// Company builds and one library versionName post to a different page; resends use the www
		// host, never the backup one.
		if(SplashActivity.flavor.equals("company") || (SplashActivity.flavor.equals("library") && SplashActivity.versionName.equals("woongjin"))){
			urlString = "https://www.speedhost.example/10mobile/benchtool_sep.asp";
		}else{
			urlString = "https://www.speedhost.example/mobiletest/benchtool_sep.asp";
		}

		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		HttpsURLConnection conn = null;
		try {
			// Installs the default SSL factory before each resend connection, as the live senders
			// do.
			installDefaultSslContext();
			conn = (HttpsURLConnection)url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		conn.setReadTimeout(SpeedTester.timeoutMs);
		conn.setConnectTimeout(SpeedTester.timeoutMs);
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
			return;
		}
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

		StringBuffer sendBuffer = new StringBuffer();

		// Stored values are sent as text exactly as saved, without re-formatting; the key row
		// comes from the stored date, which may differ from the row used when the result was first
		// sent.
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][0], SpeedTester.failedResults.get(idx).values[0]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][1], SpeedTester.failedResults.get(idx).values[1]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][2], SpeedTester.failedResults.get(idx).values[2]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][3], SpeedTester.failedResults.get(idx).values[3]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][4], SpeedTester.failedResults.get(idx).values[4]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][5], SpeedTester.failedResults.get(idx).values[5]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][6], SpeedTester.failedResults.get(idx).values[6]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][7], SpeedTester.failedResults.get(idx).values[7]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][8], SpeedTester.failedResults.get(idx).values[8]);
		appendParam(sendBuffer,ParamKeysD[SpeedTester.keySetIndex][9], SpeedTester.failedResults.get(idx).values[9]);

		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][0], SpeedTester.failedResults.get(idx).values[10]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][1], SpeedTester.failedResults.get(idx).values[11]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][2], SpeedTester.failedResults.get(idx).values[12]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][3], SpeedTester.failedResults.get(idx).values[13]);
		// The last-position keys are always sent here, even when the original send omitted them,
		// with whatever text was stored for them.
		appendParam(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][0], SpeedTester.failedResults.get(idx).values[14]);
		appendParam(sendBuffer,ParamKeysB[SpeedTester.keySetIndex][1], SpeedTester.failedResults.get(idx).values[15]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][4], SpeedTester.failedResults.get(idx).values[16]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][5], SpeedTester.failedResults.get(idx).values[17]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][6], SpeedTester.failedResults.get(idx).values[18]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][7], SpeedTester.failedResults.get(idx).values[19]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][8], SpeedTester.failedResults.get(idx).values[20]);
		appendParam(sendBuffer,ParamKeysF[SpeedTester.keySetIndex][9], SpeedTester.failedResults.get(idx).values[21]);

		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][0], SpeedTester.failedResults.get(idx).values[22]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][1], SpeedTester.failedResults.get(idx).values[23]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][2], SpeedTester.failedResults.get(idx).values[24]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][3], SpeedTester.failedResults.get(idx).values[25]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][4], SpeedTester.failedResults.get(idx).values[26]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][5], SpeedTester.failedResults.get(idx).values[27]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][6], SpeedTester.failedResults.get(idx).values[28]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][7], SpeedTester.failedResults.get(idx).values[29]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][8], SpeedTester.failedResults.get(idx).values[30]);
		appendParam(sendBuffer, ParamKeysA[SpeedTester.keySetIndex][9], SpeedTester.failedResults.get(idx).values[31]);

		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][0], SpeedTester.failedResults.get(idx).values[32]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][1], SpeedTester.failedResults.get(idx).values[33]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][2], SpeedTester.failedResults.get(idx).values[34]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][3], SpeedTester.failedResults.get(idx).values[35]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][4], SpeedTester.failedResults.get(idx).values[36]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][5], SpeedTester.failedResults.get(idx).values[37]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][6], SpeedTester.failedResults.get(idx).values[38]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][7], SpeedTester.failedResults.get(idx).values[39]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][8], SpeedTester.failedResults.get(idx).values[40]);
		appendParam(sendBuffer,ParamKeysE[SpeedTester.keySetIndex][9], SpeedTester.failedResults.get(idx).values[41]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][0], SpeedTester.failedResults.get(idx).values[42]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][1], SpeedTester.failedResults.get(idx).values[43]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][2], SpeedTester.failedResults.get(idx).values[44]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][3], SpeedTester.failedResults.get(idx).values[45]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][4], SpeedTester.failedResults.get(idx).values[46]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][5], SpeedTester.failedResults.get(idx).values[47]);
		appendParam(sendBuffer,ParamKeysC[SpeedTester.keySetIndex][6], SpeedTester.failedResults.get(idx).values[48]);

		appendParam(sendBuffer, "pci", SpeedTester.failedResults.get(idx).values[49]);
		appendParam(sendBuffer, "earfcn_uplink", SpeedTester.failedResults.get(idx).values[50]);
		appendParam(sendBuffer, "earfcn_downlink", SpeedTester.failedResults.get(idx).values[51]);
		appendParam(sendBuffer, "cell_id", SpeedTester.failedResults.get(idx).values[52]);
		appendParam(sendBuffer, "mnc", SpeedTester.failedResults.get(idx).values[53]);
		appendParam(sendBuffer, "rsrp", SpeedTester.failedResults.get(idx).values[54]);
		appendParam(sendBuffer, "rsrq", SpeedTester.failedResults.get(idx).values[55]);
		appendParam(sendBuffer, "sinr", SpeedTester.failedResults.get(idx).values[56]);
		appendParam(sendBuffer, "lte_rssi", SpeedTester.failedResults.get(idx).values[57]);
		appendParam(sendBuffer, "tx_power", SpeedTester.failedResults.get(idx).values[58]);
		appendParam(sendBuffer, "cqi", SpeedTester.failedResults.get(idx).values[59]);
		appendParam(sendBuffer, "band", SpeedTester.failedResults.get(idx).values[60]);
		appendParam(sendBuffer, "bandwidth", SpeedTester.failedResults.get(idx).values[61]);
		appendParam(sendBuffer, "tac", SpeedTester.failedResults.get(idx).values[62]);

		appendParam(sendBuffer, "mobile_quality_info", SpeedTester.failedResults.get(idx).values[63]);
		appendParam(sendBuffer, "deviceid", SpeedTester.failedResults.get(idx).values[64]);
		appendParam(sendBuffer, "daegu", SpeedTester.failedResults.get(idx).values[65]);
		appendParam(sendBuffer, "ca_onoff", SpeedTester.failedResults.get(idx).values[66]);
		appendParam(sendBuffer, "ca_pci", SpeedTester.failedResults.get(idx).values[67]);
		appendParam(sendBuffer, "ca_freq", SpeedTester.failedResults.get(idx).values[68]);
		appendParam(sendBuffer, "ca", SpeedTester.failedResults.get(idx).values[69]);
		appendParam(sendBuffer, "s_pci", SpeedTester.failedResults.get(idx).values[70]);
		appendParam(sendBuffer, "s_freq", SpeedTester.failedResults.get(idx).values[71]);

		appendParam(sendBuffer, "session_n", SpeedTester.failedResults.get(idx).values[72]);
		appendParam(sendBuffer, "exclude_slowstart", SpeedTester.failedResults.get(idx).values[73]);
		appendParam(sendBuffer, "whole_avgDn", SpeedTester.failedResults.get(idx).values[74]);
		appendParam(sendBuffer, "whole_avgDn_stdev", SpeedTester.failedResults.get(idx).values[75]);
		appendParam(sendBuffer, "down_graph", SpeedTester.failedResults.get(idx).values[76]);
		appendParam(sendBuffer, "mSlow_time", SpeedTester.failedResults.get(idx).values[77]);
		appendParam(sendBuffer, "test_totaldownperiod", SpeedTester.failedResults.get(idx).values[78]);
		appendParam(sendBuffer, "socket_LTE_size", SpeedTester.failedResults.get(idx).values[79]);
		appendParam(sendBuffer, "mobile_LTE_size", SpeedTester.failedResults.get(idx).values[80]);

		appendParam(sendBuffer, "down_graph_500", SpeedTester.failedResults.get(idx).values[81]);
		appendParam(sendBuffer, "cellInfossize", SpeedTester.failedResults.get(idx).values[82]);
		appendParam(sendBuffer, "cellStr", SpeedTester.failedResults.get(idx).values[83]);
		appendParam(sendBuffer, "wifiScanResultsize", SpeedTester.failedResults.get(idx).values[84]);
		appendParam(sendBuffer, "wifiStr", SpeedTester.failedResults.get(idx).values[85]);
		appendParam(sendBuffer, "sum_distance_result", SpeedTester.failedResults.get(idx).values[86]);
		appendParam(sendBuffer, "loc_Altitude", SpeedTester.failedResults.get(idx).values[87]);
		appendParam(sendBuffer, "loc_Bearing", SpeedTester.failedResults.get(idx).values[88]);
		appendParam(sendBuffer, "loc_Speed", SpeedTester.failedResults.get(idx).values[89]);
		appendParam(sendBuffer, "loc_satellites", SpeedTester.failedResults.get(idx).values[90]);
		appendParam(sendBuffer, "lightcheck", SpeedTester.failedResults.get(idx).values[91]);
		appendParam(sendBuffer, "test_totalpingperiod", SpeedTester.failedResults.get(idx).values[92]);
		appendParam(sendBuffer, "test_totalupperiod", SpeedTester.failedResults.get(idx).values[93]);
		appendParam(sendBuffer, "reason", SpeedTester.failedResults.get(idx).values[94]);
		appendParam(sendBuffer, "wififrequency", SpeedTester.failedResults.get(idx).values[95]);
		appendParam(sendBuffer, "postalcode", SpeedTester.failedResults.get(idx).values[96]);
		appendParam(sendBuffer, "address_fullname", SpeedTester.failedResults.get(idx).values[97]);
		appendParam(sendBuffer, "address_countryname", SpeedTester.failedResults.get(idx).values[98]);
		appendParam(sendBuffer, "address_adminarea", SpeedTester.failedResults.get(idx).values[99]);
		appendParam(sendBuffer, "address_locality", SpeedTester.failedResults.get(idx).values[100]);
		appendParam(sendBuffer, "address_sublocality", SpeedTester.failedResults.get(idx).values[101]);
		appendParam(sendBuffer, "address_thoroughfare", SpeedTester.failedResults.get(idx).values[102]);
		appendParam(sendBuffer, "place", SpeedTester.failedResults.get(idx).values[103]);
		appendParam(sendBuffer, "skey", SpeedTester.failedResults.get(idx).values[104]);
		appendParam(sendBuffer, "skey_id", SpeedTester.failedResults.get(idx).values[105]);
		appendParam(sendBuffer, "company_name", SpeedTester.failedResults.get(idx).values[106]);
		appendParam(sendBuffer, "company_uid", SpeedTester.failedResults.get(idx).values[107]);
		// device_serial and send_fail appear only in resends; the live senders do not post them.
		appendParam(sendBuffer, "device_serial", SpeedTester.failedResults.get(idx).values[108]);
		appendParam(sendBuffer, "start_mode", SpeedTester.failedResults.get(idx).values[109]);
		appendParam(sendBuffer, "network_mccmnc", SpeedTester.failedResults.get(idx).values[110]);
		appendParam(sendBuffer, "sim_mccmnc", SpeedTester.failedResults.get(idx).values[111]);
		appendParam(sendBuffer, "country", SpeedTester.failedResults.get(idx).values[112]);

		appendParam(sendBuffer, "uid", SpeedTester.failedResults.get(idx).values[113]);
		appendParam(sendBuffer, "mvno", SpeedTester.failedResults.get(idx).values[114]);
		appendParam(sendBuffer, "ap_model", SpeedTester.failedResults.get(idx).values[115]);
		appendParam(sendBuffer, "ap_manufacturer", SpeedTester.failedResults.get(idx).values[116]);
		appendParam(sendBuffer, "conn_type_start", SpeedTester.failedResults.get(idx).values[117]);
		appendParam(sendBuffer, "conn_type_end", SpeedTester.failedResults.get(idx).values[118]);
		appendParam(sendBuffer, "tel_type_start", SpeedTester.failedResults.get(idx).values[119]);
		appendParam(sendBuffer, "tel_type_end", SpeedTester.failedResults.get(idx).values[120]);
		appendParam(sendBuffer, "metered_start", SpeedTester.failedResults.get(idx).values[121]);
		appendParam(sendBuffer, "metered_end", SpeedTester.failedResults.get(idx).values[122]);
		appendParam(sendBuffer, "net_state_detail", SpeedTester.failedResults.get(idx).values[123]);

		appendParam(sendBuffer, "up_session_n", SpeedTester.failedResults.get(idx).values[124]);
		appendParam(sendBuffer, "mocklocation", SpeedTester.failedResults.get(idx).values[125]);
		appendParam(sendBuffer, "down_mode", SpeedTester.failedResults.get(idx).values[126]);
		appendParam(sendBuffer, "up_mode", SpeedTester.failedResults.get(idx).values[127]);
		appendParam(sendBuffer, "firmware_ver", SpeedTester.failedResults.get(idx).values[128]);
		appendParam(sendBuffer, "lte_eci", SpeedTester.failedResults.get(idx).values[129]);
		appendParam(sendBuffer, "lte_enb", SpeedTester.failedResults.get(idx).values[130]);
		appendParam(sendBuffer, "lte_nid", SpeedTester.failedResults.get(idx).values[131]);
		appendParam(sendBuffer, "lte_rssnr", SpeedTester.failedResults.get(idx).values[132]);
		appendParam(sendBuffer, "lte_ta", SpeedTester.failedResults.get(idx).values[133]);
		appendParam(sendBuffer, "lte_gci", SpeedTester.failedResults.get(idx).values[134]);
		appendParam(sendBuffer, "thirdg_ucid", SpeedTester.failedResults.get(idx).values[135]);
		appendParam(sendBuffer, "thirdg_rnc", SpeedTester.failedResults.get(idx).values[136]);
		appendParam(sendBuffer, "asu", SpeedTester.failedResults.get(idx).values[137]);

		appendParam(sendBuffer, "mode_graph_ping", SpeedTester.failedResults.get(idx).values[138]);
		appendParam(sendBuffer, "mode_graph_down", SpeedTester.failedResults.get(idx).values[139]);
		appendParam(sendBuffer, "mode_graph_up", SpeedTester.failedResults.get(idx).values[140]);
		appendParam(sendBuffer, "rate_5g_ping", SpeedTester.failedResults.get(idx).values[141]);
		appendParam(sendBuffer, "rate_5g_down", SpeedTester.failedResults.get(idx).values[142]);
		appendParam(sendBuffer, "rate_5g_up", SpeedTester.failedResults.get(idx).values[143]);

		appendParam(sendBuffer, "freq_down", SpeedTester.failedResults.get(idx).values[144]);
		appendParam(sendBuffer, "freq_up", SpeedTester.failedResults.get(idx).values[145]);
		appendParam(sendBuffer, "firmware_display", SpeedTester.failedResults.get(idx).values[146]);

		appendParam(sendBuffer, "battery_temp", SpeedTester.failedResults.get(idx).values[147]);
		appendParam(sendBuffer, "battery_percent", SpeedTester.failedResults.get(idx).values[148]);
		appendParam(sendBuffer, "cpu_temp", SpeedTester.failedResults.get(idx).values[149]);

		appendParam(sendBuffer, "ping_type", SpeedTester.failedResults.get(idx).values[150]);
		appendParam(sendBuffer, "ping_send_count", SpeedTester.failedResults.get(idx).values[151]);
		appendParam(sendBuffer, "ping_recv_count", SpeedTester.failedResults.get(idx).values[152]);

		appendParam(sendBuffer, "up_slow_time", SpeedTester.failedResults.get(idx).values[153]);

		appendParam(sendBuffer, "select_mode", SpeedTester.failedResults.get(idx).values[154]);

		appendParam(sendBuffer, "wakeup_result", SpeedTester.failedResults.get(idx).values[155]);
		appendParam(sendBuffer, "wakeup_bytes", SpeedTester.failedResults.get(idx).values[156]);
		appendParam(sendBuffer, "counter_type", SpeedTester.failedResults.get(idx).values[157]);

		// manufacturer comes from the current Build rather than from the stored entry.
		appendParam(sendBuffer, "manufacturer", Build.BRAND);
		appendParam(sendBuffer, "send_fail", "1");

		appendParam(sendBuffer, "fucking", "lg");

		if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("develop") || (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming")))) {
			Log.d("[SpeedTest.AST]", String.format("[Ani] sendFailDB() sendResult = %s", sendBuffer.toString()));
			Log.d("[SpeedTest.AST]", "sendFailDB() test_idx = " + SpeedTester.failedResults.get(idx).values[SpeedTester.failedResults.get(idx).skeyIdIndex]);
		}

		if (SplashActivity.mode.equals("test")) {
			String logStr = sendBuffer.toString();
			Log.d("devtrace", "SendFailResult" + urlString + "?");
			// Same 4000-character chunked logging as sendResult, but spaces and line breaks are
			// left as they are.
			int mod = 4000;
			while (logStr.length() > 0) {
				if (logStr.length() <= mod) {
					Log.d("devtrace", logStr);
					break;
				} else {
					Log.d("devtrace", logStr.substring(0, mod));
					logStr = logStr.substring(mod);
				}
			}
		}

		PrintWriter sendWriter = null;
		try {
			sendWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		sendWriter.write(sendBuffer.toString());
		sendWriter.flush();

		BufferedReader recvReader = null;
		try {
			// Every failure up to here returns after printing; the entry is not deleted, so it
			// stays among the stored failures.
			recvReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		StringBuilder readBuffer = new StringBuilder();
		String inputStr = null;
		// A read error is only printed; whatever was read before it is still judged below.
		try {
			while ((inputStr = recvReader.readLine()) != null){
				readBuffer.append(inputStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			recvReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The writer is closed only after the reply has been read, and the connection is released
		// afterwards.
		sendWriter.close();
		conn.disconnect();

		String buff = readBuffer.toString();

		if (SplashActivity.mode.equals("test")) {
			Log.d("devtrace", "sendfail-return = " + buff);
		}

		if (buff != null && buff.length() > 0) {
			if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("develop") || (SplashActivity.flavor.equals("library") && (SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming")))) {
				Log.d("devlog", "sendFailDB() buff = " + buff);
				Log.d("devlog", "sendFailDB() test_return = " + buff.substring(0, Math.min(4, buff.length())) + " db_id = " + SpeedTester.failedResults.get(idx).values[158]);
			}

			// Only a reply starting with "<br>" deletes the entry, using the id stored at index
			// 158 and parsed with Integer.valueOf, which throws for non-numeric text; any other
			// reply leaves the entry in place.
			if(buff.startsWith("<br>")) SpeedTestActivity.resultDatabase.deleteSendFail(Integer.valueOf(SpeedTester.failedResults.get(idx).values[158]));
		}
	}
}
