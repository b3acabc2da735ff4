/*
 * Runs a network speed test in three phases and gathers the results into shared static state. Ping
 * phases send numbered UDP requests that carry a nanosecond timestamp and derive round-trip time,
 * jitter and loss from the echoed replies. They work either one request at a time or with a
 * separate receiver thread. Download and upload phases open TCP sessions through connect tasks and
 * run data tasks on a thread pool, while a timer samples byte counts into current, peak and
 * average speeds and TimeoutMonitor watches for missing ticks. Progress reaches the UI as samples
 * pushed to the listeners and as messages posted to SpeedTestActivity.messageHandler, with what 1
 * for download, 2 for upload and 3 for ping. fillResults or finishTest finally copy the values
 * into the slots of resultBuffer.
 */
package app.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.speedtest.result.ResultListener;
import app.speedtest.result.ResultSample;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kr.co.brametra.speedtestlibrary.core.ParseUtils;
import kr.co.brametra.speedtestlibrary.core.ReportTable;
import kr.co.brametra.speedtestlibrary.core.ResultTable;
import kr.co.brametra.speedtestlibrary.core.SpeedResultStore;

/**
 * Instances hold only the UDP socket, the thread pool and per-phase flags; everything else is
 * static, so a new instance reuses the values an earlier one left, except the four result arrays
 * the constructor replaces.
 */
public class SpeedTester {
    /**
     * Running RTT statistics in milliseconds, updated by both ping modes; minRtt is compared with
     * minRttSentinel at the end of a ping phase.
     */
    public static double maxRtt;
    public static double minRtt;
    public static float avgRtt;
    public static double rttPeak;
    public static int maxRttMs;
    public static double rttLow;
    public static int spareCount;
    /**
     * Sum of accepted RTTs in ms; avgRtt is this sum divided by pingReceived.
     */
    public static double sumRtt;
    public static double avgDownSpeed;
    public static boolean pingSendDone;
    public static boolean speedLogged;
    public static boolean rttLogged;
    public static String timeoutMessage;
    /**
     * Number of 200 ms monitor checks since the last tick; each tick sets it back to 0 and the
     * monitor increments it.
     */
    public static int stallCount;
    /**
     * Bytes and elapsed ms at the previous tick, used only for the per-tick Mbps values appended
     * to downSeries.
     */
    private static long reportBytes;
    public static int retryCount;
    private static long reportTime;
    /**
     * Receive timeout of the UDP socket in ms, and also the silence limit at which TimeoutMonitor
     * fails a transfer phase.
     */
    public static int socketTimeoutMs;
    /**
     * Bytes and elapsed ms at the previous tick, the base from which currentDelta is computed.
     */
    private static long lastSampleBytes;
    private static long lastSampleTime;
    public static String serverName;
    public static int serverIndex;
    public static String statusText;
    public static String modelText;
    public static double peakRttValue;
    public static String deviceId;
    public static String simSerial;
    public static double peakDownValue;
    public static String simStateText;
    public static String simOperatorText;
    public static double peakUpValue;
    public static String hostText;
    public static String mobileText;
    public static String resultIdAlt;
    public static int netState;
    /**
     * Final speed and deviation of each finished phase, eight slots per direction, filled in order
     * by the timers' onFinish through downSpeedCount and upSpeedCount.
     */
    public static double[] downSpeeds;
    public static double[] downStdDevs;
    public static int invalidDbm;
    public static String sessionLabel;
    public static boolean logEnabled;
    public static double maxDownSpeed;
    public static boolean cellInfoReady;
    public static int cellIdA;
    public static double minDownSpeed;
    public static boolean pendingReport;
    public static double maxUpSpeed;
    public static String wifiText;
    public static double[] upSpeeds;
    public static float lowestRtt;
    public static double minUpSpeed;
    public static String connectEndTime;
    public static double[] upStdDevs;
    public static float highestRtt;
    public static String testLabel;
    public static int cellIdB;
    public static int volteActive;
    public static int versionCode;
    public static boolean rsrpReady;
    public static String carrierText;
    public static int lteBand;
    public static String lteText;
    public static int bufferSize;
    /**
     * Byte count of the latest tick in the running phase, read by reportIntermediate when ticks
     * stop arriving.
     */
    public static long phaseBytes;
    public static int nrBand;
    /**
     * Wall-clock start of the phase, set in startPhase and again in startTraffic;
     * reportIntermediate measures elapsed time from it.
     */
    public static long phaseStartMs;
    public static int wifiBand;
    public static long elapsedMs;
    public static int serverPort;
    /**
     * Number of requests sent in stream mode; the stream loss rate is taken over this count.
     */
    public static int pingRounds;
    /**
     * Latest speed in bits per second; cast to int it becomes arg2 of the download and upload
     * messages.
     */
    public static double currentSpeed;
    public static String networkEnv;
    public static int minRttSentinel;
    /**
     * Speed over the last tick interval in bits per second, or -1 when reportIntermediate fills in
     * for missing ticks.
     */
    public static double currentDelta;

    /**
     * Receivers of every sample, reset and chart change, called in list order on whichever thread
     * produces the event.
     */
    public static ArrayList<ResultListener> listeners = new ArrayList<>();
    public static ArrayList<ResultTable> resultItems = new ArrayList<>();
    /**
     * One shared sample object that is rewritten before each notification rather than created
     * anew, so a listener that keeps the reference sees later values.
     */
    public static ResultSample currentSample = new ResultSample();
    /**
     * Result record whose resultValues array is indexed by the slot fields of the store.
     */
    public static SpeedResultStore resultBuffer = new SpeedResultStore();

    /**
     * Tick counts of the two transfer directions, used as divisors of the deviation formulas in
     * onFinish and to detect the first tick.
     */
    public static int downSampleCount = 0;
    public static int uploadSampleCount = 0;
    /**
     * Chooses between runPingPong and runPingStream when startPhase starts a ping phase.
     */
    public static TestMode pingMode = TestMode.PING_PONG;
    /**
     * Length of a ping-pong phase in ms, measured from the first rtt request.
     */
    public static int timeoutMs = 5000;
    /**
     * Requests sent and accepted replies in the ping phase; their difference gives the loss rate.
     */
    public static int pingSent = 0;
    public static int pingReceived = 0;
    public static int prevState = -1;
    /**
     * Bytes read by the last successful runDownloadProbe; probeBytes and probeTimeout must both be
     * positive for a probe to run.
     */
    public static long probeBytesRead = 0L;
    public static boolean probeRunning = false;
    public static long probeBytes = 0L;
    public static long probeTimeout = 0L;
    /**
     * With DATAGRAM_WITH_HEADER and a usable baseline, transfer counts come from TrafficStats for
     * this app's UID; otherwise they are summed from the tasks.
     */
    public static DatagramMode counterType = DatagramMode.DATAGRAM_ONLY;
    /**
     * Byte totals for the whole test, shown in MB by updateTrafficText and written as one sum into
     * the result record.
     */
    public static long downloadBytes = 0L;
    public static long uploadBytes = 0L;
    /**
     * Overwritten by connectSocket with the last host it tried, and used by startPhase and
     * runDownloadProbe as the TCP server.
     */
    public static String serverHost = "0.0.0.0";
    public static String currentServer = "0.0.0.0";
    public static String localIp = "0.0.0.0";
    public static String secondaryServer = "0.0.0.0";
    /**
     * Stays null until the first connected TCP socket supplies an address; getLocalAddress turns
     * null into an empty string.
     */
    public static String localAddress = null;
    public static String separator = " ";
    public static boolean pendingStart = false;
    public static int downSpeedCount = 0;
    public static int upSpeedCount = 0;
    public static String lastPingNetwork = "";
    public static String pingNetwork = "";
    public static String downNetwork = "";
    public static String upNetwork = "";
    public static String networkName = "";
    /**
     * Integer running mean kept by addSignalSample and copied into every sample.
     */
    public static int signalAverage = 0;
    /**
     * nanoTime of the last network-type record; startPhase zeroes it at the start of each phase.
     */
    private static long lastRecordNanos = 0L;
    /**
     * Sums of per-tick deltas and of their squares, from which onFinish derives the standard
     * deviation.
     */
    public static double speedSum = 0.0;
    public static double speedSquareSum = 0.0;
    public static double upSpeedSum = 0.0;
    public static double upSpeedSquareSum = 0.0;
    public static double downStdDev = 0.0;
    public static double upStdDev = 0.0;
    /**
     * Incremental means of RTT and of RTT squared, from which the ping jitter is derived at the
     * end of the phase.
     */
    public static double rttMean = 0.0;
    public static double rttSquareMean = 0.0;
    public static double jitter = 0.0;
    public static float lastRatio = 0.0F;
    public static String pingLabel = "";
    public static String pingText = "";
    public static String wifiDetail = "";
    public static String downLabel = "";
    public static String pingBssid = "";
    public static String downBssid = "";
    public static String upBssid = "";
    public static String timestampText = "";
    public static String extraInfo = null;
    public static String extraInfo2 = null;
    public static String extraInfo3 = null;
    public static int retryLimit = 2;
    public static boolean paused = false;
    /**
     * Set by finishTest and, in the library flavor, by fillResults; ping loops, the receiver
     * thread, timer ticks and the monitor all check it.
     */
    public static boolean aborted = false;
    /**
     * Makes scanSubnet stop before probing its next host.
     */
    public static boolean scanStopped = false;
    public static boolean wasSwitched = false;
    public static boolean firstCall = true;
    public static int sessionIndex = -1;
    public static String extraText = "";
    public static String invalidRssi = "-99999";
    public static int presetId = -1;
    public static int wifiIndex = -1;
    public static float downPeakRatio = 0.0F;
    public static float upPeakRatio = 0.0F;
    public static int zeroCount = 0;
    public static int cellIdC = -1;
    public static int cellIdD = -1;
    public static int cellIdE = -1;
    public static String cellIdText = "";
    public static int cellIdF = -1;
    public static int noSignalDbm = -99999;
    public static int cellIdG = -1;
    public static int phaseIndex = 0;
    /**
     * Number of TCP sessions for download, also the round count checkPhaseDone waits for.
     */
    public static int sessionCount = 1;
    public static int cellIdH = -1;
    public static int wisrCode = -1;
    public static String userKey = "";
    public static int configValue = 0;
    public static String simCardId = "";
    public static String connectStartTime = "";
    public static String connectStatusText = "";
    public static String environmentText = "";
    public static String ipv6Text = "";
    public static String downloadText = "";
    public static String uploadText = "";
    public static int rsrpIdx = -1;
    public static int rsrqIdx = -1;
    public static int sinrIdx = -1;
    public static int cqiIdx = -1;
    public static int rssiIdx = -1;
    public static int sampleIndex = 0;
    public static float bestRsrp = -999.0F;
    public static float bestRsrq = -999.0F;
    public static float bestSinr = -1.0F;
    public static int signalSampleCount = 0;
    public static int subnetHosts = -1;
    public static String subnetPrefix = "0.0.0.";
    public static int phaseCalls = 0;
    public static int nrCount = 0;
    public static int lteCount = 0;
    public static int cellCount = 0;
    public static int satelliteCount = 0;
    public static String bandText = "";
    public static String skey = "";
    public static String skeyId = "";
    public static String tacText = "";
    public static String simCardState = "";
    public static boolean nrActive = false;
    public static String carrierText2 = "";
    public static String rsrqText = "";
    public static String lteRsrpText = "";
    public static String nrRsrpText = "";
    /**
     * Number of TCP sessions for upload; a ping phase on 5G sets it to 3.
     */
    public static int uploadSessionCount = 1;
    /**
     * Counters advanced by checkPhaseDone; TimeoutMonitor presets failedRounds to force a failed
     * phase end.
     */
    public static int finishedRounds = 0;
    public static int failedRounds = 0;
    public static double lastDownStdDev = 0.0;
    public static String downSpeedLog = "";
    /**
     * Download ticks whose elapsed time is at most this many ms store the snapshot used to
     * discount the start of the transfer.
     */
    public static int slowStartTime = 0;
    public static int uploadSlowTime = 0;
    /**
     * Timer length of the download phase in ms, also handed to the connect and data tasks.
     */
    public static int downloadPeriod = 10000;
    /**
     * Window in ms over which the corrected download speed is computed; also the minimum tick time
     * before the monitor may raise a timeout.
     */
    public static int downloadMeasurePeriod = 0;
    /**
     * Timer length of the upload phase in ms, also handed to the connect and data tasks.
     */
    public static int uploadPeriod = 5000;
    public static int uploadMeasurePeriod = 0;
    public static String downSeries = "";
    /**
     * A positive value overrides the buffer size chosen by selectBufferSize and the 32768-byte
     * probe buffer.
     */
    public static int mobileBufferSize = 0;
    public static int socketBufferSize = 0;
    public static int downTickCount = 0;
    private static long snapshotBytes = 0L;
    private static long snapshotTime = 0L;
    /**
     * The first failure code sticks: every writer replaces it only while it is still 0 or 5.
     */
    public static int resultCode = 0;
    public static ArrayList<ReportTable> reportItems = new ArrayList<>();
    public static boolean reportPending = false;
    public static int finishMessageWhat = 0;
    public static String cellEnb = "";
    public static String cellEci = "";
    public static String cellTac = "";
    public static String cellPci = "";
    public static String cellEarfcn = "";
    public static String cellBand = "";
    public static String cellRsrpText = "";
    public static String cellSinrText = "";
    public static String lossPercent = "";
    public static double jitterSum = 0.0;
    /**
     * 1 for download, 2 for upload, 3 for ping; set by runPhase and read by TimeoutMonitor and
     * reportIntermediate.
     */
    static int currentPhase = 0;
    public static String serverLocation = null;
    public static String serverIp = "";
    public static int simState = 1;
    public static String cellOperator = "";
    public static String cellTacText = "";
    public static String cellPciText = "";
    public static String cellEarfcnText = "";
    public static String cellBandText = "";
    public static String cellBwText = "";
    public static String timestampMs = "";
    public static String lossText = "0";
    public static String nrOperatorText = "";
    public static String nrTacText = "";
    public static String nrPciText = "";
    public static String nrArfcnText = "";
    public static String nrBandText = "";
    public static String nrBwText = "";
    public static String scellText = "";
    public static String scellPciText = "";
    public static String scellBandText = "";
    public static String scellBwText = "";
    public static String wifiSsidText = "";
    public static String wifiBandText = "";
    public static String wifiChannelText = "";
    public static String resultEnv = "";
    public static String sim5gMode = "";
    /**
     * "0" means no error recorded yet; every writer checks for it before setting its own code.
     */
    public static String errorCode = "0";
    public static String resultId = "";
    public static String resultUrl = "";
    public static String operatorCode = "";
    public static int simCarrierId = -1;
    public static String simCarrierName = "";
    public static int ltePeakRsrp = -1;
    public static int nrPeakRsrp = -1;
    public static int earfcnValue = 0;
    public static int nrDbm = 0;
    public static int failCount = 0;
    public static int timeoutCount = 0;
    public static String subnetInfo = "";
    /**
     * Network type codes sampled at most once per second per phase; they are written to the record
     * without spaces, e.g. "[13,13,20]".
     */
    public static ArrayList<Integer> pingNetworkTypes = new ArrayList<>();
    public static ArrayList<Integer> downloadNetworkTypes = new ArrayList<>();
    public static ArrayList<Integer> uploadNetworkTypes = new ArrayList<>();
    /**
     * Stay at -1 until compute5gRates sets them to the percentage of codes equal to 10.
     */
    public static float ping5gRate = -1.0F;
    public static float down5gRate = -1.0F;
    public static float up5gRate = -1.0F;
    public static boolean speedReset = false;
    public static int sessionCode = -1;
    public static int fourGdlMcs = -1;
    public static int fourGfliMcs = -1;
    public static int fiveGdlMcs1 = -1;
    public static int fiveGdlMcs2 = -1;
    public static int fiveGfliMcs = -1;
    public static int activeNetTypeA;
    public static int activeNetTypeB;
    public static int activeSetSize;
    public static String addressLine;
    public static String adminArea;
    public static boolean airplaneMode;
    public static double averageSpeed;
    public static int band;
    public static int bandwidth;
    public static float batteryLevel;
    public static float batteryPercent;
    public static float batteryTemp;
    public static double blinkRateDown;
    public static double blinkRateUp;
    public static String bssid;
    public static String caFreq;
    public static String caOnOff;
    public static String caPci;
    public static String caText;
    public static int cellId;
    public static String cellIdHex;
    public static int cellRsrpIndex;
    public static String channelBssid1;
    public static String channelBssid2;
    public static String channelBssid3;
    public static int probeResult;
    public static int cid;
    public static int cidHigh;
    public static int cidLow;
    public static String companyName;
    public static String companyUid;
    public static boolean completed;
    public static int connectionLevel;
    public static int connectTimeout;
    public static int connectTimeoutMs;
    public static int contractState;
    public static int countA;
    public static int countB;
    public static int countC;
    public static int countD;
    public static int countE;
    public static String countryName;
    public static float cpuTemp;
    public static int cqi;
    public static String currentNetwork = "";
    public static String currentVersion = "";
    public static String detailedState;
    public static String deviceSerial;
    public static float dlFreqMhz;
    public static float dlSpeedTemp;
    public static String dnEngine;
    public static String dnsAddress;
    public static String dong;
    public static String dongOut;
    public static String downloadGraph;
    public static int downloadIndex;
    public static int downloadMode;
    public static String downloadTag;
    public static double downloadTarget;
    public static double downloadThreshold;
    public static int downloadTimeouts;
    public static int earfcnDownlink;
    public static int earfcnUplink;
    public static int enbId;
    public static String endInfo;
    public static long endTime;
    public static int errorReason;
    public static String etc10;
    public static String etc11;
    public static String etc12;
    public static String externalAddress;
    public static String externalFlavor;
    public static String externalIp;
    public static String externalReportKey;
    public static String externalReportValue;
    public static String externalStartMode;
    public static boolean firstAttempt;
    public static boolean foreignSim;
    public static float freqDown;
    public static float freqUp;
    public static int gpsCount;
    public static boolean gpsDisabled;
    public static String gpsFlag;
    /**
     * Eight slots per coordinate list, each -1 until filled.
     */
    public static double[] gpsLatitudes = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0};
    public static double[] gpsLongitudes = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0};
    public static String gugun;
    public static String gugunOut;
    public static double highestSpeed;
    public static int keySetIndex;
    public static int lac;
    public static boolean lastIsMock;
    public static int lastMessage;
    public static String lastProvider;
    public static int lastPhase;
    public static int lastStatus;
    public static String latestVersion = "";
    public static String latitudeText;
    public static String libraryCompanyName;
    public static String locality;
    public static boolean locationEnabled;
    public static boolean locationFirst;
    public static int locationRetries;
    public static String longitudeText;
    public static boolean lookupFailed;
    public static double lowestSpeed;
    public static boolean lowLatency;
    public static int lteAsu;
    public static int lteDbm;
    public static int lteEci;
    public static String lteGci;
    public static String lteNid;
    public static String macAddress = "";
    public static double maxDownload;
    public static int maxPhases;
    public static double maxUpload;
    public static String mccCountry;
    public static double medianSpeed;
    public static int meteredA;
    public static int meteredB;
    public static double minAvg;
    public static double minDownload;
    public static int minDownloadTests;
    public static double minUpload;
    public static int minUploadTests;
    public static String mobileType1;
    public static String mobileType2;
    public static String mobileType3;
    public static int mode1Samples;
    public static int mode2Samples;
    public static int mode3Samples;
    public static String modeSetting = "";
    public static int mvno;
    public static String natAddress;
    public static int networkCount;
    public static boolean networkDisabled;
    public static double[] networkLatitudes = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0};
    public static double[] networkLongitudes = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0};
    public static String networkOperatorCode;
    public static String networkTypeLabel = "";
    public static boolean outsideKorea;
    public static int overrideDownloadPeriod = -1;
    public static int overrideMobileBufferSize = -1;
    public static String overrideServer;
    public static int overrideSessionCount = -1;
    public static int overrideSlowTime = -1;
    public static int overrideSocketSize = -1;
    public static int overrideUploadSessionCount = -1;
    public static int packetLoss;
    public static int pci;
    public static String pciText;
    public static int phaseDelayMs;
    public static int phaseState;
    public static String pingGraph;
    public static int pingLost;
    public static int pingRetry;
    public static int pingStage;
    public static double pingTarget;
    public static double pingThreshold;
    public static String place;
    public static String postalCode;
    public static String primaryServer;
    public static int psc;
    public static int radioTypeA;
    public static int radioTypeB;
    public static String repeatCount;
    public static String reportFailUrl;
    public static String reportServer;
    public static String reportUrl;
    public static boolean restartRequested;
    public static boolean retrying;
    public static int rsrq;
    public static int rssi;
    public static String rssiText;
    public static int rssnr;
    public static float rttAvgF;
    public static float rttMaxF;
    public static float rttMinF;
    public static int sampleCount;
    public static String secondaryFreq;
    public static String secondaryPci;
    public static int sectorId;
    public static Object selectedServer;
    public static String selectServerUrl;
    public static ArrayList<ReportTable> failedResults = new ArrayList<>();
    public static String sendResponse;
    public static boolean serverConfigured;
    public static int serverCount;
    public static String serverDate;
    public static double serverDistance;
    public static String serverLabel;
    public static boolean serverSelected;
    public static String serverTime;
    public static String serviceCode;
    public static String serviceName;
    public static int sessionState;
    public static String sido;
    public static String sidoOut;
    public static String simOperatorCode;
    public static String sinr;
    public static String smId;
    public static String soCode;
    public static boolean probeEnabled;
    public static String ssid;
    public static int stageMode;
    public static String startInfo;
    public static boolean startNotified;
    public static long startTime;
    public static int state;
    public static String stopMessage;
    public static boolean stopRequested;
    public static String subLocality;
    public static int tac;
    public static String taskNumber;
    public static float tempReading;
    public static int thirdgRnc;
    public static int thirdgUcid;
    public static String thoroughfare;
    public static int timingAdvance;
    public static float totalDistance;
    public static int totalRounds;
    public static int totalSamples;
    public static String txPower;
    public static boolean probeDone;
    public static String uid;
    public static float ulFreqMhz;
    public static float ulSpeedTemp;
    public static int uplinkChannel;
    public static String uploadGraph;
    public static int uploadIndex;
    public static int uploadMode;
    public static int uploadPort;
    public static String uploadTag;
    public static double uploadTarget;
    public static double uploadThreshold;
    public static int uploadTimeouts;
    public static String url1;
    public static String url2;
    public static String url3;
    public static String url4;
    public static String url5;
    public static String urlDn1;
    public static String urlDn2;
    public static String urlDn3;
    public static String urlDn4;
    public static String urlDn5;
    public static String urlN;
    public static boolean useBackupServer;
    public static String userNumber;
    public static boolean waitingForSignal;
    public static int wcdmaDbm;

    // 패킷 송수신을 위한 객체임
    public DatagramSocket socket;
    /**
     * Set by connectSocket and used as the destination of every ping packet.
     */
    public InetAddress serverAddress;
    public int networkType;
    /**
     * Thread pool of the current transfer phase, sized to the session count and replaced on every
     * DOWN or UP start.
     */
    private ExecutorService executor;
    /**
     * Target spacing of ping-pong requests in ms; a round that takes longer is followed at once by
     * the next.
     */
    private int pingIntervalMs = 100;
    /**
     * The three buffer sizes among which selectBufferSize chooses.
     */
    public int mediumBufferSize = 8192;
    public int smallBufferSize = 4096;
    public int largeBufferSize = 32768;
    /**
     * Bytes per MB for the text written by updateTrafficText.
     */
    public float megaDivisor = 1E06F;
    /**
     * Set by the first tick of a phase and cleared by resetSession; reportIntermediate does
     * nothing while it is false.
     */
    public boolean tickSeen = false;
    /**
     * Set by startPhase and cleared by the first startTraffic call, so one phase starts one timer;
     * volatile so the change is seen across threads.
     */
    private volatile boolean running = false;
    /**
     * One-shot flags armed by startPhase so the monitor is started and stopped at most once per
     * phase.
     */
    private boolean monitorStartPending = false;
    private boolean monitorStopPending = false;
    /**
     * Upload snapshot of the alternative byte count, discounted the same way as snapshotBytes.
     */
    private long altSnapshotBytes = 0L;
    private TimeoutMonitor stallMonitor = new TimeoutMonitor();
    /**
     * Data tasks of the current phase and their futures, cleared at each DOWN or UP start and read
     * when the timer finishes.
     */
    List<Future<Integer>> futures = new ArrayList<>();
    List<Callable> tasks = new ArrayList<>();

    /**
     * Replaces the static result arrays with eight slots each and fills them with -1, so creating
     * an instance discards the phase results of an earlier one.
     */
    public SpeedTester(Context context) {
        downSpeeds = new double[8];
        downStdDevs = new double[8];
        upSpeeds = new double[8];
        upStdDevs = new double[8];
        for (int i = 0; i < 8; i++) {
            downSpeeds[i] = -1.0;
            downStdDevs[i] = -1.0;
            upSpeeds[i] = -1.0;
            upStdDevs[i] = -1.0;
        }
    }

    /**
     * Runs one ping-pong phase on the caller's thread: connect, exchange a start packet, then a
     * request-reply loop until timeoutMs passes or aborted is set, and finally write RTT, loss and
     * jitter into resultBuffer and post what 3.
     */
    private void runPingPong(String serverIp) {
        // The server address is tried first, then localIp; only when both fail to resolve or open
        // a socket does the phase end with code 1 and errorCode 5.
        if (!connectSocket(serverIp) && !connectSocket(localIp)) {
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 1;
            }
            // arg1 0 marks a failed ping phase; on this path arg2 is 0.
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, 0));
            if (errorCode.equals("0")) {
                errorCode = "5";
            }
            return;
        }

        // ping 테스트 시작을 알리는 패킷을 생성함
        DatagramPacket startPacket = new DatagramPacket("start                           ".getBytes(),
                "start                           ".getBytes().length, serverAddress, serverPort);
        // what 4 is posted whether or not the start packet is sent and what 5 whether or not its
        // reply arrives; a failure of either step then posts what 3 with arg1 0 and sets code 8
        // and errorCode 6.
        try {
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 4));
            socket.send(startPacket);
        } catch (IOException e) {
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 4));
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 8;
            }
            if (errorCode.equals("0")) {
                errorCode = "6";
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, 0));
            return;
        }
        try {
            // The reply is read into the start packet itself, so at most its padded length is
            // kept, and it must arrive within socketTimeoutMs.
            socket.receive(startPacket);
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 5));
        } catch (IOException e) {
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 5));
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 8;
            }
            if (errorCode.equals("0")) {
                errorCode = "6";
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, 0));
            return;
        }

        // Replies go into a fixed 32-byte buffer; trim later removes the zero bytes left over,
        // since it strips every char up to a space.
        byte[] buffer = new byte[32];
        DatagramPacket packet = new DatagramPacket(buffer, 32);

        long readStartTime = System.currentTimeMillis();
        float jitterAverage = 0.0F;
        double prevRtt = 0.0;

        // The loop ends when aborted is set, timeoutMs has passed since readStartTime, or a send
        // or receive error breaks out.
        while (!aborted && System.currentTimeMillis() - readStartTime < timeoutMs) {
            long startTime = System.nanoTime();

            // Request text is "rtt", the sequence number and the send nanoTime, tab-separated; the
            // reply must carry the same timestamp back for the RTT to be computed.
            String pingData = "rtt\t" + (pingSent + 1) + "\t" + startTime + " ";
            DatagramPacket pingPacket = new DatagramPacket(pingData.getBytes(), pingData.getBytes().length, serverAddress, serverPort);

            try {
                socket.send(pingPacket);
                // pingSent counts only requests whose send returned normally.
                pingSent++;
                uploadBytes += pingData.getBytes().length;

                socket.receive(packet);
                // downloadBytes grows by the request length, not by the length of the reply.
                downloadBytes += pingData.getBytes().length;
            } catch (IOException e) {
                // Any send or receive error, including a receive timeout, ends the loop with code
                // 8 and errorCode 6; statistics gathered so far are still reported below.
                if (resultCode == 0 || resultCode == 5) {
                    resultCode = 8;
                }
                if (errorCode.equals("0")) {
                    errorCode = "6";
                }
                break;
            }

            long endTime = System.nanoTime();

            // 응답 형식: rtt <순번> <보낸 시각(ns)>
            String[] data = new String(packet.getData()).trim().split("[ \t\r\n]");
            // Replies with fewer than three fields or another tag are skipped without being
            // counted.
            if (data.length > 2) {
                String tag = data[0];
                if (!TextUtils.isEmpty(tag) && tag.trim().equals("rtt")) {
                    int sequenceNumber = Integer.parseInt(data[1]);
                    // RTT in ms from this device's nanoTime: a send stamp of 1,000,000,000 ns and
                    // a receive at 1,012,500,000 ns give 12.5 ms.
                    double rtt = (endTime - Long.parseLong(data[2])) / 1E06;

                    // Negative RTTs are dropped and leave every statistic unchanged.
                    if (rtt >= 0.0) {
                        if (pingReceived > 0) {
                            // Jitter sums absolute differences of consecutive accepted RTTs, so
                            // the first reply adds nothing; RTTs 10, 14 and 11 ms give 4 + 3 = 7
                            // and an average of 3.5 over two gaps.
                            jitterSum += Math.abs(prevRtt - rtt);
                        }
                        prevRtt = rtt;

                        sumRtt += rtt;
                        maxRtt = Math.max(rtt, maxRtt);
                        minRtt = Math.min(rtt, minRtt);

                        // Incremental means: with n earlier samples the new mean is old × n / (n +
                        // 1) + x / (n + 1); RTTs 10 and 20 ms give a mean of 15 and a mean square
                        // of 250.
                        rttMean = rttMean * pingReceived / (pingReceived + 1) + rtt / (pingReceived + 1);
                        rttSquareMean = rttSquareMean * pingReceived / (pingReceived + 1) + rtt * rtt / (pingReceived + 1);
                        pingReceived++;
                        avgRtt = (float) (sumRtt / pingReceived);

                        // For ping samples tickSpeed carries the RTT of this reply and avgSpeed
                        // the running average RTT.
                        currentSample.sequence = sequenceNumber;
                        currentSample.tickSpeed = rtt;
                        currentSample.avgSpeed = avgRtt;
                        currentSample.sampleIndex = sampleIndex;
                        currentSample.signal = signalAverage;
                        if (pingReceived > 1) {
                            jitterAverage = (float) (jitterSum / (pingReceived - 1));
                        }
                        currentSample.jitter = jitterAverage;
                        notifyListeners(currentSample);
                    }
                }
            }

            // Paces rounds at pingIntervalMs: a round of 30 ms sleeps 70 ms, one of 120 ms does
            // not sleep.
            long delay = pingIntervalMs - (System.nanoTime() - startTime) / 1000000L;
            if (delay > 0L) {
                try {
                    Thread.sleep(Math.min(delay, pingIntervalMs));
                } catch (InterruptedException e) {}
            }
        }

        closeSocket();
        // If minRtt still equals minRttSentinel no reply lowered it, so 0 is reported instead.
        if (minRtt == minRttSentinel) {
            minRtt = 0.0;
        }
        // Loss is taken over requests actually sent: 50 sent and 47 received give 6.00; with
        // nothing sent the previous lossPercent stays.
        if (pingSent > 0) {
            // 패킷 유실률(%)를 계산함
            lossPercent = String.format(Locale.US, "%.2f", Float.valueOf((pingSent - pingReceived) * 100.0F / pingSent));
        }

        // Slots five to eight receive average, maximum and minimum RTT and the loss; only the
        // average is rounded to two decimals.
        resultBuffer.resultValues[resultBuffer.slotFive] = String.format(Locale.US, "%.2f", Float.valueOf(avgRtt));
        resultBuffer.resultValues[resultBuffer.slotSix] = Double.toString(maxRtt);
        resultBuffer.resultValues[resultBuffer.slotSeven] = Double.toString(minRtt);
        resultBuffer.resultValues[resultBuffer.slotEight] = lossPercent;
        // This jitter is the standard deviation sqrt(E[x²] − E[x]²): for 10 and 20 ms it is
        // sqrt(250 − 225) = 5, unlike the consecutive-difference average sent with each sample.
        if (pingReceived > 0) {
            jitter = Math.sqrt(rttSquareMean - rttMean * rttMean);
        }
        // Success posts arg1 1 and avgRtt × 10^6 as arg2, so 12.5 ms travels as 12,500,000.
        SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 1, (int) (avgRtt * 1E06F)));
    }

    /**
     * Sends pingRounds requests at 100 ms spacing while a receiver thread parses replies
     * concurrently, so slow replies do not delay sending; connection and start-packet failures are
     * handled as in runPingPong.
     */
    private void runPingStream(String hostAddress) {
        if (!connectSocket(hostAddress) && !connectSocket(localIp)) {
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 1;
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, 0));
            if (errorCode.equals("0")) {
                errorCode = "5";
            }
            return;
        }

        DatagramPacket startPacket = new DatagramPacket("start                               ".getBytes(),
                "start                               ".getBytes().length, serverAddress, serverPort);

        try {
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 4));
            socket.send(startPacket);
        } catch (IOException e) {
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 4));
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 8;
            }
            if (errorCode.equals("0")) {
                errorCode = "6";
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, 0));
            return;
        }

        try {
            socket.receive(startPacket);
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 5));
        } catch (IOException e) {
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 5));
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 8;
            }
            if (errorCode.equals("0")) {
                errorCode = "6";
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, 0));
            return;
        }

        // 응답 수신은 별도 쓰레드에서 처리함
        Thread receiver = new Thread(new Runnable() {
            // Receiver state lives in the anonymous Runnable, so the buffer and prevRtt belong to
            // this phase only.
            long receiveTime;
            byte[] buffer = new byte[32];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            double prevRtt = 0.0;

            @Override
            public void run() {
                // pingSendDone must be false when the receiver starts, or it returns at once; the
                // sender sets it after its final wait.
                while (!pingSendDone && !aborted) {
                    float jitterAverage = 0.0F;
                    try {
                        // Closing the socket makes this receive throw, which ends the loop; a
                        // receive timeout ends it the same way.
                        socket.receive(packet);
                    } catch (IOException | NullPointerException e) {
                        break;
                    }

                    receiveTime = System.nanoTime();

                    String msg = new String(packet.getData()).trim();
                    // Counts the characters of the trimmed reply, not request bytes as ping-pong
                    // does.
                    downloadBytes += msg.length();

                    String[] data = msg.split("[ \t\r\n]");
                    if (data.length < 3) {
                        continue;
                    }
                    String tag = data[0];
                    if (TextUtils.isEmpty(tag) || !tag.trim().equals("rtt")) {
                        continue;
                    }

                    int sequenceNumber = Integer.parseInt(data[1]);
                    double rtt = (receiveTime - Long.parseLong(data[2])) / 1E06;
                    // Replies slower than maxRttMs or negative are treated as lost; with maxRttMs
                    // 1000 a reply after 1200 ms is ignored.
                    if (rtt > maxRttMs || rtt < 0.0) {
                        continue;
                    }

                    // Only the first pingRounds accepted replies are counted; a repeated sequence
                    // number counts again.
                    if (pingReceived < pingRounds) {
                        if (pingReceived > 0) {
                            jitterSum += Math.abs(prevRtt - rtt);
                        }
                        prevRtt = rtt;
                        sumRtt += rtt;
                        maxRtt = Math.max(rtt, maxRtt);
                        minRtt = Math.min(rtt, minRtt);

                        rttMean = rttMean * pingReceived / (pingReceived + 1) + rtt / (pingReceived + 1);
                        rttSquareMean = rttSquareMean * pingReceived / (pingReceived + 1) + rtt * rtt / (pingReceived + 1);
                        pingReceived++;
                        avgRtt = (float) (sumRtt / pingReceived);

                        currentSample.sequence = sequenceNumber;
                        currentSample.tickSpeed = rtt;
                        currentSample.avgSpeed = avgRtt;
                        currentSample.sampleIndex = sampleIndex;
                        currentSample.signal = signalAverage;
                        if (pingReceived > 1) {
                            jitterAverage = (float) (jitterSum / (pingReceived - 1));
                        }
                        currentSample.jitter = jitterAverage;
                        notifyListeners(currentSample);
                        continue;
                    }
                    // Reached only once pingReceived has reached pingRounds; the receiver then
                    // stops even if requests are still being sent.
                    if (pingReceived >= pingRounds) {
                        break;
                    }
                }

                // Unless the test was aborted, listeners get the last sample once more as the
                // phase closes.
                if (!aborted) {
                    notifyListeners(currentSample);
                }
                if (minRtt == minRttSentinel) {
                    minRtt = 0.0;
                }

                // 패킷 유실률(%)를 계산함
                lossPercent = String.format(Locale.US, "%.2f", Float.valueOf((pingRounds - pingReceived) * 100.0F / pingRounds));

                // The loss just above is taken over pingRounds rather than over requests sent: 20
                // rounds with 18 replies give 10.00.
                resultBuffer.resultValues[resultBuffer.slotFive] = String.format(Locale.US, "%.2f", Float.valueOf(avgRtt));
                resultBuffer.resultValues[resultBuffer.slotSix] = Double.toString(maxRtt);
                resultBuffer.resultValues[resultBuffer.slotSeven] = Double.toString(minRtt);
                resultBuffer.resultValues[resultBuffer.slotEight] = lossPercent;
            }
        });
        // The receiver starts before the first request so that no early reply is missed.
        receiver.start();

        int sequence = 0;
        try {
            while (sequence < pingRounds && !aborted) {
                sequence++;
                // Sequence numbers start at 1; the timestamp is taken while the text is built,
                // just before the send.
                String data = "rtt\t" + sequence + "\t" + System.nanoTime() + "     ";
                DatagramPacket pkt = new DatagramPacket(data.getBytes(), data.getBytes().length, serverAddress, serverPort);
                socket.send(pkt);
                pingSent++;
                uploadBytes += data.getBytes().length;
                // Requests are spaced 100 ms apart whatever the replies do.
                ParseUtils.sleepMillis(100);
            }
        } catch (IOException | NullPointerException e) {
            // A send error sets code 8 and errorCode 6 and stops the receiver through pingSendDone
            // once its pending receive returns or times out.
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 8;
            }
            if (errorCode.equals("0")) {
                errorCode = "6";
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, (int) (avgRtt * 1E06F)));
            pingSendDone = true;
            return;
        }

        // Waits maxRttMs after the last request so its reply can still be counted before the
        // receiver is told to stop.
        ParseUtils.sleepMillis(maxRttMs);
        pingSendDone = true;
        // Closing the socket unblocks the receiver's pending receive, so the join below returns
        // promptly.
        if (!closeSocket()) {
            if (resultCode == 0 || resultCode == 5) {
                resultCode = 8;
            }
            if (errorCode.equals("0")) {
                errorCode = "6";
            }
            SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 0, (int) (avgRtt * 1E06F)));
            return;
        }
        // Waits for the receiver to write the result slots before the phase is reported done.
        try {
            receiver.join();
        } catch (InterruptedException e) {}

        // Same jitter formula as in ping-pong, taken after the receiver has finished updating the
        // means.
        if (pingReceived > 0) {
            jitter = Math.sqrt(rttSquareMean - rttMean * rttMean);
        }

        SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 3, 1, (int) (avgRtt * 1E06F)));
    }

    // 1초에 한 번 현재 네트워크 종류를 단계별 목록에 기록함
    public static void recordNetworkType(int phase) {
        // Throttled to one record per second across all callers; the list is picked from
        // currentSample.phase, and phases other than 1, 2 and 3 record nothing.
        long nanoTime = System.nanoTime();
        if (nanoTime - lastRecordNanos >= 1000000000L) {
            lastRecordNanos = nanoTime;
            // A short-lived thread performs the lookup so the calling tick or receiver is not
            // delayed by it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Integer> targetList;
                    switch (currentSample.phase) {
                        case 1:
                            targetList = downloadNetworkTypes;
                            break;
                        case 2:
                            targetList = uploadNetworkTypes;
                            break;
                        case 3:
                            targetList = pingNetworkTypes;
                            break;
                        default:
                            return;
                    }
                    targetList.add(SpeedTestActivity.getNetworkTypeCode());
                }
            }).start();
        }
    }

    /**
     * Resolves host and opens a new UDP socket; on success serverAddress and socket are replaced,
     * on failure false is returned while serverHost already holds host.
     */
    private boolean connectSocket(String host) {
        serverHost = host;
        try {
            serverAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return false;
        }
        try {
            socket = new DatagramSocket();
            // Every receive on this socket gives up after socketTimeoutMs; a value of 0 would make
            // receives wait until the socket is closed.
            socket.setSoTimeout(socketTimeoutMs);
            return true;
        } catch (SocketException e) {
            return false;
        }
    }

    /**
     * Every call adds one finished round (finishedRounds) and one failed round (failedRounds). If
     * failures reach the round count, the phase ends as failed: resultCode and errorCode are set
     * only if still unset, the monitor stops, and arg1 0 is posted with the current speed.
     * Otherwise, once finished rounds reach the count, finishPhase posts success.
     */
    private synchronized void checkPhaseDone(int phase, int code) {
        int finished = ++finishedRounds;
        int failed = ++failedRounds;
        // Phase 1 is checked against sessionCount; every other phase value, ping included, is
        // checked against uploadSessionCount.
        if (phase == 1) {
            if (failed == sessionCount) {
                if (resultCode == 0 || resultCode == 5) {
                    resultCode = code;
                }
                if (errorCode.equals("0")) {
                    errorCode = "8";
                }
                // Clearing finishedRounds lets the next phase count its rounds from zero.
                finishedRounds = 0;
                stopStallMonitor();
                SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, phase, 0, (int) currentSpeed));
                // notifyStatus follows the failure message so the controller sees the code just
                // stored.
                SpeedTestActivity.testController.notifyStatus(resultCode);
                return;
            }
            if (finished != sessionCount) {
                return;
            }
        } else {
            if (failed == uploadSessionCount) {
                if (resultCode == 0 || resultCode == 5) {
                    resultCode = code;
                }
                if (errorCode.equals("0")) {
                    errorCode = "9";
                }
                finishedRounds = 0;
                stopStallMonitor();
                SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, phase, 0, (int) currentSpeed));
                SpeedTestActivity.testController.notifyStatus(resultCode);
                return;
            }
            if (finished != uploadSessionCount) {
                return;
            }
        }
        // At this point finishedRounds equals the session count, so finishPhase passes its own
        // check and posts success.
        finishPhase(phase);
    }

    /**
     * Posts what = phase, arg1 1 and the speed as arg2 once finishedRounds matches the session
     * count; the cast clamps speeds above 2,147,483,647 bps to that value.
     */
    private synchronized void finishPhase(int phase) {
        Handler handler;
        Message message;
        if (phase == 1) {
            if (finishedRounds != sessionCount) {
                return;
            }
            stopStallMonitor();
            finishedRounds = 0;
            handler = SpeedTestActivity.messageHandler;
            message = Message.obtain(handler, phase, 1, (int) currentSpeed);
        } else {
            if (finishedRounds != uploadSessionCount) {
                return;
            }
            stopStallMonitor();
            finishedRounds = 0;
            handler = SpeedTestActivity.messageHandler;
            message = Message.obtain(handler, phase, 1, (int) currentSpeed);
        }
        handler.sendMessage(message);
    }

    /**
     * Runs the ping phase on a new thread so startPhase returns at once.
     */
    private void startPingPong(String serverIp) {
        new Thread(() -> runPingPong(serverIp)).start();
    }

    private void startPingStream(String serverIp) {
        new Thread(() -> runPingStream(serverIp)).start();
    }

    public static void setResultId(String resultId) {
        SpeedTester.resultId = resultId;
    }

    public static void setResultUrl(String resultUrl) {
        SpeedTester.resultUrl = resultUrl;
    }

    /**
     * Stores presetId, passes it with enabled to SpeedTestActivity.lookupBand, then stores
     * configValue.
     */
    public static void applyConfig(int presetId, boolean enabled, int configValue) {
        SpeedTester.presetId = presetId;
        SpeedTestActivity.lookupBand(presetId, enabled);
        SpeedTester.configValue = configValue;
    }

    /**
     * Addresses in 192.0.0.x are replaced by the IPv6 address of their interface when one is
     * found; others are stored as given and null is ignored.
     */
    private void updateLocalAddress(String address) {
        if (address != null) {
            localAddress = address.startsWith("192.0.0.") ? resolveIpv4Address(address) : address;
        }
    }

    /**
     * Stops the transfer pool: waits up to 2 s for tasks to end, then interrupts them and waits 1
     * s more, so a phase end can block here for about 3 s.
     */
    private void shutdownExecutor() {
        this.executor.shutdown();
        try {
            if (!this.executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                this.executor.shutdownNow();
                if (!this.executor.awaitTermination(1L, TimeUnit.SECONDS)) {
                    this.executor.shutdownNow();
                }
            }
        } catch (InterruptedException e) {
            this.executor.shutdownNow();
        }
    }

    /**
     * Closing the UDP socket makes a pending receive in either ping mode throw, which ends its
     * loop.
     */
    private void abortTest() {
        closeSocket();
    }

    /**
     * speedReset marks the peaks as cleared, so the next DOWN or UP start skips this until the
     * flag is cleared again.
     */
    private void resetCounters() {
        speedReset = true;
        maxDownSpeed = 0.0;
        minDownSpeed = 0.0;
        maxUpSpeed = 0.0;
        minUpSpeed = 0.0;
    }

    /**
     * Blocks the caller while one DownloadProbeTask reads from serverHost; returns 3 without
     * trying when host, byte goal or timeout is missing, the task's status on success, and 1 when
     * the task fails or the wait is interrupted.
     */
    static int runDownloadProbe() {
        int status;
        if (!serverHost.isEmpty() && probeBytes > 0L && probeTimeout > 0L) {
            int bufSize = mobileBufferSize > 0 ? mobileBufferSize : 32768;
            ExecutorService exec = Executors.newSingleThreadExecutor();
            DownloadProbeTask task = new DownloadProbeTask(serverHost, bufSize, probeTimeout, probeBytes);
            Future future = exec.submit(task);
            status = 1;
            try {
                status = (Integer) future.get();
                // probeBytesRead changes only after a successful wait.
                probeBytesRead = task.getBytesRead();
            } catch (ExecutionException | InterruptedException e) {}
            exec.shutdown();
        } else {
            status = 3;
        }
        return status;
    }

    /**
     * Builds and starts the sampling timer for direction 1 (download) or 2 (upload); another
     * direction returns after the monitor start.
     */
    private synchronized void startTraffic(int direction) {
        startStallMonitor();
        // running is true only between startPhase and the first call here, so a repeated call
        // starts no second timer.
        if (!running) {
            return;
        }
        running = false;
        phaseStartMs = System.currentTimeMillis();

        PreciseTimer trafficTimer;
        if (direction == 1) {
            final int uid = android.os.Process.myUid();
            // Baseline of received bytes for this app; TrafficStats returns -1 where per-UID
            // counts are unsupported, which the checks below treat as unusable.
            final long baseRx = TrafficStats.getUidRxBytes(uid);
            trafficTimer = new PreciseTimer(downloadPeriod, 100L, 0L) {
                @Override
                public void onFinish(long remaining) {
                    stopStallMonitor();
                    boolean useTaskCount;
                    // The UID counter is used only in DATAGRAM_WITH_HEADER mode with a usable
                    // baseline, and then replaces downloadBytes; otherwise the task counts are
                    // added to the running total.
                    if (counterType == DatagramMode.DATAGRAM_WITH_HEADER && baseRx > -1L && baseRx < Long.MAX_VALUE) {
                        useTaskCount = false;
                        downloadBytes = TrafficStats.getUidRxBytes(uid) - baseRx;
                    } else {
                        useTaskCount = true;
                    }
                    for (Callable task : tasks) {
                        DownloadTask downloadTask = (DownloadTask) task;
                        // Each task is told to stop before the pool shuts down so its loop can end
                        // within the wait.
                        downloadTask.setStopped(true);
                        if (useTaskCount) {
                            downloadBytes += downloadTask.getBytesRead();
                        }
                    }

                    shutdownExecutor();

                    // The futures are read after the pool has stopped; resultCode takes each
                    // return value while it is still 0 or 5, so returns of 0, 7 and 0 leave 7.
                    for (Future<Integer> taskFuture : futures) {
                        try {
                            int rc = taskFuture.get().intValue();
                            if (resultCode != 0 && resultCode != 5) {
                                continue;
                            }
                            resultCode = rc;
                        } catch (Exception e) {}
                    }

                    // Slot two receives the final speed in whole bits per second.
                    resultBuffer.resultValues[resultBuffer.slotTwo] = Integer.toString((int) currentSpeed);

                    if (downSampleCount > 0) {
                        // Standard deviation of per-tick deltas as sqrt(mean of squares − square
                        // of mean); deltas of 8 and 12 Mbps give sqrt(104 − 100) = 2 Mbps.
                        double stdDeviation = Math.sqrt(speedSquareSum / downSampleCount
                                - speedSum * speedSum / downSampleCount / downSampleCount);
                        lastDownStdDev = downStdDev = stdDeviation == Double.NaN ? null : stdDeviation;
                    }
                    // Each finished download phase fills the next of the eight slots.
                    downSpeeds[downSpeedCount] = currentSpeed;
                    downStdDevs[downSpeedCount] = downStdDev;
                    downSpeedCount++;
                    // what 1 with arg1 1 reports a completed download phase.
                    SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 1, 1, (int) currentSpeed));
                }

                @Override
                @SuppressLint("DefaultLocale")
                public void onTick(long elapsed) {
                    // After an abort the timer's reset is called and no sample is taken.
                    if (aborted) {
                        reset();
                        return;
                    }

                    long totalBytes;
                    // Same source choice as onFinish, but here the task counts are summed afresh
                    // on every tick instead of being added to downloadBytes.
                    if (counterType == DatagramMode.DATAGRAM_WITH_HEADER && baseRx > -1L && baseRx < Long.MAX_VALUE) {
                        totalBytes = TrafficStats.getUidRxBytes(uid) - baseRx;
                    } else {
                        totalBytes = 0L;
                        for (Callable task : tasks) {
                            totalBytes += ((DownloadTask) task).getBytesRead();
                        }
                    }
                    phaseBytes = totalBytes;

                    // A tick at elapsed 0 would divide by zero, so both speeds are set to 0
                    // instead.
                    if (elapsed > 0L) {
                        // Bytes and time are remembered while elapsed is at most slowStartTime.
                        // With the default of 0 no tick qualifies, so snapshotBytes stays 0 and
                        // the plain average below is used.
                        if (elapsed <= slowStartTime) {
                            snapshotBytes = totalBytes;
                            snapshotTime = elapsed;
                        }

                        // 워밍업 구간 이후에는 스냅샷 시점의 양을 비례 차감하여 속도를 구함
                        double bits;
                        double millis;
                        if (elapsed > downloadMeasurePeriod && snapshotBytes > 0L) {
                            // The snapshot bytes are scaled by (elapsed - measure period) /
                            // snapshotTime before they are subtracted, and the result is divided by
                            // downloadMeasurePeriod. Example: snapshot 1,000,000 bytes at 1000 ms,
                            // measure period 2000, elapsed 3000, total 3,000,000 gives (3,000,000 -
                            // 1,000,000) × 8000 / 2000 = 8,000,000 bps.
                            bits = (totalBytes - snapshotBytes / ((double) snapshotTime / (elapsed - downloadMeasurePeriod))) * 8000.0;
                            millis = downloadMeasurePeriod;
                        } else {
                            // Without a snapshot the speed is the plain average: 2,500,000 bytes
                            // in 2000 ms give 10,000,000 bps.
                            bits = totalBytes * 8000.0;
                            millis = elapsed;
                        }
                        currentSpeed = Math.max(bits / millis, 0.0);
                        // avgDownSpeed is always the plain average, whatever correction
                        // currentSpeed received.
                        avgDownSpeed = Math.max(totalBytes * 8000.0 / elapsed, 0.0);
                    } else {
                        currentSpeed = 0.0;
                        avgDownSpeed = 0.0;
                    }

                    // Speed of this tick alone: 125,000 more bytes over 100 ms give 10,000,000
                    // bps.
                    currentDelta = Math.max((totalBytes - lastSampleBytes) * 8000.0 / (elapsed - lastSampleTime), 0.0);
                    lastSampleBytes = totalBytes;
                    lastSampleTime = elapsed;
                    // maxDownSpeed keeps the highest corrected speed until resetCounters runs
                    // again.
                    maxDownSpeed = Math.max(currentSpeed, maxDownSpeed);
                    // On the first tick minDownSpeed is set to Float.MAX_VALUE, so the second
                    // tick's speed becomes the first real minimum.
                    minDownSpeed = downSampleCount == 0 ? Float.MAX_VALUE : Math.min(currentSpeed, minDownSpeed);
                    speedSum += currentDelta;
                    speedSquareSum += currentDelta * currentDelta;

                    // Each tick appends an entry such as "1.5:10.0_" for 1.5 s and 10 Mbps.
                    downSpeedLog = downSpeedLog + String.format(Locale.US, "%2.1f", Float.valueOf(elapsed / 1000.0F)) + ":"
                            + String.format(Locale.US, "%2.1f", Double.valueOf(currentDelta / 1E06)) + "_";

                    // Mbps since the previous tick from reportBytes and reportTime: 250,000 bytes
                    // over 200 ms give 10.0.
                    double speed = (totalBytes - reportBytes) * 8000.0F / (elapsed - reportTime) / 1E06F;
                    reportBytes = totalBytes;
                    reportTime = elapsed;
                    downTickCount++;
                    downSeries = downSeries + downTickCount + ":" + String.format(Locale.US, "%2.1f", Double.valueOf(speed)) + "_";

                    // tickSpeed carries the per-tick delta and avgSpeed the corrected phase speed.
                    currentSample.tickSpeed = currentDelta;
                    currentSample.avgSpeed = currentSpeed;
                    currentSample.sampleIndex = sampleIndex;
                    currentSample.signal = signalAverage;
                    notifyListeners(currentSample);

                    // tickSeen records that at least one tick ran, which reportIntermediate
                    // requires. Zeroing stallCount tells the monitor that traffic is flowing.
                    tickSeen = true;
                    downSampleCount++;
                    stallCount = 0;
                }
            };
        } else {
            if (direction != 2) {
                return;
            }
            final int uid = android.os.Process.myUid();
            final long baseTx = TrafficStats.getUidTxBytes(uid);
            trafficTimer = new PreciseTimer(uploadPeriod, 100L, 0L) {
                @Override
                public void onFinish(long remaining) {
                    stopStallMonitor();
                    boolean useTaskCount;
                    // Same counter choice as the download finish, using transmitted bytes and
                    // uploadBytes.
                    if (counterType == DatagramMode.DATAGRAM_WITH_HEADER && baseTx > -1L && baseTx < Long.MAX_VALUE) {
                        useTaskCount = false;
                        uploadBytes = TrafficStats.getUidTxBytes(uid) - baseTx;
                    } else {
                        useTaskCount = true;
                    }
                    for (Callable task : tasks) {
                        UploadTask uploadTask = (UploadTask) task;
                        uploadTask.setStopped(true);
                        if (useTaskCount) {
                            uploadBytes += uploadTask.getBytesWritten();
                        }
                    }

                    shutdownExecutor();

                    for (Future<Integer> taskFuture : futures) {
                        try {
                            int rc = taskFuture.get().intValue();
                            if (resultCode != 0 && resultCode != 5) {
                                continue;
                            }
                            resultCode = rc;
                        } catch (ExecutionException | InterruptedException e) {}
                    }

                    // Slot three receives the final upload speed in whole bits per second.
                    resultBuffer.resultValues[resultBuffer.slotThree] = Integer.toString((int) currentSpeed);

                    if (uploadSampleCount > 0) {
                        // Same deviation formula as download, over upload deltas and
                        // uploadSampleCount.
                        upStdDev = Math.sqrt(upSpeedSquareSum / uploadSampleCount
                                - upSpeedSum * upSpeedSum / uploadSampleCount / uploadSampleCount);
                    }
                    upSpeeds[upSpeedCount] = currentSpeed;
                    upStdDevs[upSpeedCount] = upStdDev;
                    upSpeedCount++;

                    SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, 2, 1, (int) currentSpeed));
                }

                @Override
                public void onTick(long elapsed) {
                    if (aborted) {
                        reset();
                        return;
                    }

                    long totalBytes;
                    long altBytes;
                    // altBytes is a second count reported through currentSample.altSpeed; in UID
                    // mode it equals totalBytes.
                    if (counterType == DatagramMode.DATAGRAM_WITH_HEADER && baseTx > -1L && baseTx < Long.MAX_VALUE) {
                        totalBytes = TrafficStats.getUidTxBytes(uid) - baseTx;
                        altBytes = totalBytes;
                    } else {
                        // Otherwise totalBytes is the sum over the upload tasks, and altBytes
                        // becomes the UID transmit count unless that count is below 1 while the
                        // tasks have written data, in which case it stays the task sum.
                        altBytes = 0L;
                        for (Callable task : tasks) {
                            altBytes += ((UploadTask) task).getBytesWritten();
                        }
                        long uidBytes;
                        // Without a usable baseline the UID count falls back to the task sum.
                        if (baseTx > -1L && baseTx < Long.MAX_VALUE) {
                            uidBytes = TrafficStats.getUidTxBytes(uid) - baseTx;
                        } else {
                            uidBytes = altBytes;
                        }
                        if (uidBytes < 1L && altBytes > 0L) {
                            totalBytes = altBytes;
                        } else {
                            totalBytes = altBytes;
                            altBytes = uidBytes;
                        }
                    }
                    phaseBytes = totalBytes;

                    if (elapsed > 0L) {
                        // The upload snapshot also records altBytes, so both speeds are discounted
                        // over the same start interval.
                        if (elapsed <= uploadSlowTime) {
                            snapshotBytes = totalBytes;
                            snapshotTime = elapsed;
                            altSnapshotBytes = altBytes;
                        }

                        double speed;
                        if (elapsed > uploadMeasurePeriod && snapshotBytes > 0L) {
                            // This is the same correction as in the download branch, using
                            // uploadSlowTime and uploadMeasurePeriod.
                            speed = (totalBytes - snapshotBytes / ((double) snapshotTime / (elapsed - uploadMeasurePeriod))) * 8000.0 / uploadMeasurePeriod;
                        } else {
                            speed = totalBytes * 8000.0 / elapsed;
                        }
                        currentSpeed = Math.max(speed, 0.0);

                        double altSpeed;
                        // The alternative speed uses the same correction with its own snapshot
                        // bytes but the shared snapshotTime.
                        if (elapsed > uploadMeasurePeriod && altSnapshotBytes > 0L) {
                            altSpeed = (altBytes - altSnapshotBytes / ((double) snapshotTime / (elapsed - uploadMeasurePeriod))) * 8000.0 / uploadMeasurePeriod;
                        } else {
                            altSpeed = altBytes * 8000.0 / elapsed;
                        }
                        currentSample.altSpeed = Math.max(altSpeed, 0.0);
                    } else {
                        currentSpeed = 0.0;
                        currentSample.altSpeed = 0.0;
                    }

                    currentDelta = Math.max((totalBytes - lastSampleBytes) * 8000.0 / (elapsed - lastSampleTime), 0.0);
                    lastSampleBytes = totalBytes;
                    lastSampleTime = elapsed;
                    // maxUpSpeed stays 0 on the first tick and follows currentSpeed from the
                    // second; minUpSpeed starts from Float.MAX_VALUE as in download.
                    maxUpSpeed = uploadSampleCount != 0 ? Math.max(currentSpeed, maxUpSpeed) : 0.0;
                    minUpSpeed = uploadSampleCount == 0 ? Float.MAX_VALUE : Math.min(currentSpeed, minUpSpeed);
                    upSpeedSum += currentDelta;
                    upSpeedSquareSum += currentDelta * currentDelta;

                    currentSample.tickSpeed = currentDelta;
                    currentSample.avgSpeed = currentSpeed;
                    currentSample.sampleIndex = sampleIndex;
                    currentSample.signal = signalAverage;
                    notifyListeners(currentSample);

                    // As in download, tickSeen enables reportIntermediate and the zeroed
                    // stallCount tells the monitor traffic is flowing.
                    tickSeen = true;
                    uploadSampleCount++;
                    stallCount = 0;
                }
            };
        }
        trafficTimer.start();
    }

    /**
     * Calls onSample on each listener in order on the caller's thread, which may be a ping thread,
     * the receiver or the timer; the size is read once, so a listener added during the loop waits
     * for the next sample.
     */
    public static void notifyListeners(ResultSample sample) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onSample(sample);
        }
        recordNetworkType(sample.phase);
    }

    // 192.0.0.x 주소를 가진 인터페이스의 IPv6 주소로 변환함
    private String resolveIpv4Address(String address) {
        // Collects every non-loopback, non-link-local IPv6 address of interfaces that are up, not
        // loopback and not virtual, keyed by interface name, and notes the interface that holds
        // address.
        String result = "";
        List<HashMap<String, String>> candidates = new ArrayList<>();
        String interfaceName = "";
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                if (ni.isUp() && !ni.isLoopback() && !ni.isVirtual()) {
                    Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            if (inetAddress instanceof Inet6Address) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(ni.getName(), inetAddress.getHostAddress());
                                candidates.add(map);
                            }
                            if (inetAddress.getHostAddress().equals(address)) {
                                String name = ni.getName();
                                // A name containing "v4-" loses its first three characters, so
                                // "v4-eth0" becomes "eth0", the interface whose IPv6 addresses are
                                // wanted.
                                if (name.contains("v4-")) {
                                    interfaceName = name.substring(3);
                                    continue;
                                }
                                interfaceName = name;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {}
        if (!interfaceName.isEmpty()) {
            // If several IPv6 addresses belong to that interface, the last one collected wins.
            for (HashMap<String, String> map : candidates) {
                String candidate = map.get(interfaceName);
                if (candidate != null && !candidate.isEmpty()) {
                    result = candidate;
                }
            }
        }
        // With no match the input address is returned unchanged.
        return !result.isEmpty() ? result : address;
    }

    static String getLocalAddress() {
        return localAddress == null ? "" : localAddress;
    }

    // 값이 10인 표본의 비율(%)을 구함
    private float countPercentOfTen(ArrayList<Integer> samples) {
        // i ends equal to the list size, so an empty list yields 0 rather than a division by zero;
        // [10, 10, 3, 10] gives 75.
        int i = 0;
        int count = 0;
        for (; i < samples.size(); i++) {
            if (samples.get(i).intValue() == 10) {
                count++;
            }
        }
        return (i > 0 ? (float) count / i : 0.0F) * 100.0F;
    }

    /**
     * Negative averages are written as they are; zero or positive ones become 2 × value − 113, so
     * 20 becomes -73 and 0 becomes -113.
     */
    public void updateSignalStrength() {
        int sig = signalAverage;
        if (sig < 0) {
            resultBuffer.resultValues[resultBuffer.slotEleven] = Integer.toString(sig);
        } else {
            resultBuffer.resultValues[resultBuffer.slotEleven] = Integer.toString(sig * 2 - 113);
        }
    }

    /**
     * Prepares currentSample and every per-phase counter for nextPhase; without it the first
     * tick's delta and the snapshot correction would start from the previous phase's values.
     */
    public void resetSession(int nextPhase) {
        currentSample.phase = nextPhase;
        currentSample.tickSpeed = 0.0;
        currentSample.avgSpeed = 0.0;
        currentSample.sequence = 0;
        currentSample.altSpeed = 0.0;
        phaseBytes = 0L;
        elapsedMs = 0L;
        reportBytes = 0L;
        reportTime = 0L;
        lastSampleBytes = 0L;
        lastSampleTime = 0L;
        currentSpeed = 0.0;
        currentDelta = 0.0;
        tickSeen = false;
        snapshotTime = 0L;
        snapshotBytes = 0L;
        altSnapshotBytes = 0L;
    }

    /**
     * Maps 1, 2 and 3 to DOWN, UP and PING with the matching session count and ignores any other
     * value; phaseCalls counts accepted and ignored calls alike.
     */
    void runPhase(int phase) {
        currentPhase = phase;
        phaseCalls++;
        TestPhase testPhase;
        int count;
        if (phase == 1) {
            testPhase = TestPhase.DOWN;
            count = sessionCount;
        } else if (phase == 2) {
            testPhase = TestPhase.UP;
            count = uploadSessionCount;
        } else if (phase == 3) {
            testPhase = TestPhase.PING;
            count = 0;
        } else {
            return;
        }
        startPhase(testPhase, count);
    }

    /**
     * Starts the stall monitor, which schedules the 200 ms check. monitorStartPending is set by
     * startPhase and cleared here, so the monitor is started at most once per phase. startTraffic
     * calls this before anything else.
     */
    public synchronized void startStallMonitor() {
        if (monitorStartPending) {
            monitorStartPending = false;
            stallMonitor.start();
        }
    }

    /**
     * Shuts the stall monitor down through TimeoutMonitor.stop.
     * monitorStopPending limits it to once per phase, so only the first call after startPhase does
     * anything. Later calls from ticks and phase-end paths return at once.
     */
    public synchronized void stopStallMonitor() {
        if (monitorStopPending) {
            monitorStopPending = false;
            stallMonitor.stop();
        }
    }

    /**
     * Shows the phase average while the stall monitor sees no ticks. This happens only within the
     * measure period (10000 ms outside download and upload) and after at least one tick. tickSpeed
     * -1 marks the sample as not measured. The negated comparison also turns the NaN from 0 bytes
     * over 0 ms into 0.
     */
    public void reportIntermediate() {
        int phase = currentPhase;
        // With the default downloadMeasurePeriod of 0 a download never reports here, since elapsed
        // is never below 0; upload uses uploadMeasurePeriod and ping 10000 ms.
        int interval = phase != 1 ? (phase != 2 ? 10000 : uploadMeasurePeriod) : downloadMeasurePeriod;
        long elapsed = System.currentTimeMillis() - phaseStartMs;
        elapsedMs = elapsed;
        if (elapsed < interval && tickSeen) {
            // phaseBytes comes from the last tick, so 2,000,000 bytes at 4000 ms give 4,000,000
            // bps.
            double speed = phaseBytes * 8000.0F / elapsed;
            if (!(speed > 0.0)) {
                speed = 0.0;
            }
            currentSpeed = speed;
            currentDelta = -1.0;
            currentSample.tickSpeed = -1.0;
            currentSample.avgSpeed = speed;
            currentSample.sampleIndex = sampleIndex;
            currentSample.signal = signalAverage;
            notifyListeners(currentSample);
        }
    }

    /**
     * Builds the result record for a normal end and hands it to serverSelector.sendResult; once
     * aborted is set it does nothing, and in the library flavor it sets aborted itself, so it runs
     * once there.
     */
    void fillResults() {
        if (!aborted) {
            if (SplashActivity.flavor.equals("library")) {
                aborted = true;
            }
            updateTrafficText();
            updateSignalStrength();
            timestampMs = Long.toString(System.currentTimeMillis());
            resultBuffer.resultValues[0] = timestampMs;
            resultBuffer.resultValues[resultBuffer.slotTwentyFive] = String.valueOf(resultCode);
            // Slot twenty-six holds the byte total of both directions.
            resultBuffer.resultValues[resultBuffer.slotTwentySix] = String.valueOf(downloadBytes + uploadBytes);
            resultBuffer.resultValues[resultBuffer.slotTwentyFour] = currentVersion;
            resultBuffer.resultValues[resultBuffer.slotTwentyNine] = cellOperator == null ? "" : cellOperator;
            resultBuffer.resultValues[resultBuffer.slotThirty] = place == null ? "" : place;
            resultBuffer.resultValues[resultBuffer.slotThirtyOne] = addressLine == null ? "" : addressLine;
            resultBuffer.resultValues[resultBuffer.slotThirtyTwo] = countryName == null ? "" : countryName;
            resultBuffer.resultValues[resultBuffer.slotThirtyThree] = adminArea == null ? "" : adminArea;
            resultBuffer.resultValues[resultBuffer.slotThirtyFour] = locality == null ? "" : locality;
            resultBuffer.resultValues[resultBuffer.slotThirtySix] = thoroughfare == null ? "" : thoroughfare;
            // Uses the last download result, else the last upload result, else "0". downSpeedCount
            // and upSpeedCount must not exceed the 8 slots made in the constructor.
            if (downSpeedCount > 0) {
                resultBuffer.resultValues[resultBuffer.slotThirtyEight] = Double.toString(downSpeeds[downSpeedCount - 1]) == null ? "" : Double.toString(downSpeeds[downSpeedCount - 1]);
                resultBuffer.resultValues[resultBuffer.slotThirtyNine] = Double.toString(downStdDevs[downSpeedCount - 1]) == null ? "" : Double.toString(downStdDevs[downSpeedCount - 1]);
            } else if (upSpeedCount > 0) {
                resultBuffer.resultValues[resultBuffer.slotThirtyEight] = Double.toString(upSpeeds[upSpeedCount - 1]) == null ? "" : Double.toString(upSpeeds[upSpeedCount - 1]);
                resultBuffer.resultValues[resultBuffer.slotThirtyNine] = Double.toString(upStdDevs[upSpeedCount - 1]) == null ? "" : Double.toString(upStdDevs[upSpeedCount - 1]);
            } else {
                resultBuffer.resultValues[resultBuffer.slotThirtyEight] = "0";
                resultBuffer.resultValues[resultBuffer.slotThirtyNine] = "0";
            }

            // updateNetworkInfo must run before the check below, because it fills slotOne from
            // networkName.
            updateNetworkInfo();
            // Cellular types take a carrier label: the SIM carrier name for operator codes
            // starting with 450 when one is known, else a fixed label for three specific codes;
            // WIFI takes wifiDetail and other types "Unknown". A cellular type with any other code
            // leaves the slot unchanged.
            if (!resultBuffer.resultValues[resultBuffer.slotOne].equals("5G") && !resultBuffer.resultValues[resultBuffer.slotOne].equals("LTE")
                    && !resultBuffer.resultValues[resultBuffer.slotOne].equals("3G") && !resultBuffer.resultValues[resultBuffer.slotOne].equals("2G")) {
                if (resultBuffer.resultValues[resultBuffer.slotOne].equals("WIFI")) {
                    resultBuffer.resultValues[resultBuffer.slotFortyFour] = wifiDetail;
                } else {
                    resultBuffer.resultValues[resultBuffer.slotFortyFour] = "Unknown";
                }
            } else if (SpeedTestActivity.networkOperator.startsWith("450") && simCarrierId != -1 && !simCarrierName.isEmpty()) {
                resultBuffer.resultValues[resultBuffer.slotFortyFour] = simCarrierName;
            } else if (SpeedTestActivity.networkOperator.equals("45005")) {
                resultBuffer.resultValues[resultBuffer.slotFortyFour] = "SKT";
            } else if (SpeedTestActivity.networkOperator.equals("45006")) {
                resultBuffer.resultValues[resultBuffer.slotFortyFour] = "LG U+";
            } else if (SpeedTestActivity.networkOperator.equals("45008")) {
                resultBuffer.resultValues[resultBuffer.slotFortyFour] = "KT";
            }

            resultBuffer.resultValues[resultBuffer.slotPeakDown] = Double.toString(maxDownSpeed);
            resultBuffer.resultValues[resultBuffer.slotPeakUp] = Double.toString(maxUpSpeed);
            resultBuffer.resultValues[resultBuffer.slotThirtyFive] = subLocality == null ? "" : subLocality;
            resultBuffer.resultValues[resultBuffer.slotFortyOne] = String.valueOf(failCount);
            resultBuffer.resultValues[resultBuffer.slotFortyTwo] = String.valueOf(timeoutCount);
            resultBuffer.resultValues[resultBuffer.slotFortySix] = pingNetworkTypes.toString().replaceAll("\\s", "");
            resultBuffer.resultValues[resultBuffer.slotAltThirtyNine] = downloadNetworkTypes.toString().replaceAll("\\s", "");
            resultBuffer.resultValues[resultBuffer.slotAltForty] = uploadNetworkTypes.toString().replaceAll("\\s", "");

            // Only one specific versionName adds the cell details, signal fields, minimum speeds
            // and CA text to the record.
            if (SplashActivity.versionName.equals("CJHV")) {
                resultBuffer.resultValues[resultBuffer.slotAltFortyOne] = cellEnb;
                resultBuffer.resultValues[resultBuffer.slotAltFortyTwo] = cellEci;
                resultBuffer.resultValues[resultBuffer.slotAltFortyThree] = cellTac;
                resultBuffer.resultValues[resultBuffer.slotAltFortyFour] = cellPci;
                resultBuffer.resultValues[resultBuffer.slotAltFortyFive] = cellEarfcn;
                resultBuffer.resultValues[resultBuffer.slotAltFortySix] = cellBand;
                resultBuffer.resultValues[resultBuffer.slotAltFortySeven] = Integer.toString(lteDbm);
                resultBuffer.resultValues[resultBuffer.slotAltFortyEight] = Integer.toString(rsrq);
                resultBuffer.resultValues[resultBuffer.slotAltFortyNine] = Integer.toString(rssnr);
                resultBuffer.resultValues[resultBuffer.slotAltFifty] = Integer.toString(cqi);
                resultBuffer.resultValues[resultBuffer.slotAltFiftyOne] = Integer.toString(rssi);
                resultBuffer.resultValues[resultBuffer.slotAltFiftyTwo] = Double.toString(minDownSpeed);
                resultBuffer.resultValues[resultBuffer.slotAltFiftyThree] = Double.toString(minUpSpeed);
                resultBuffer.resultValues[resultBuffer.slotAltFiftyFour] = caText;
                resultBuffer.resultValues[resultBuffer.dbId] = caText;
                resultBuffer.resultValues[resultBuffer.slotCount] = SpeedTestActivity.cellInfoText;
            }
            SpeedTestActivity.serverSelector.sendResult();
        }
    }

    /**
     * A positive mobileBufferSize overrides the table. Otherwise 2G, 3G and Wibro get 4096 bytes,
     * LTE, 5G, Unknown and LTE+WIFI get 32768, and anything else (e.g. WIFI) gets 8192.
     */
    public void selectBufferSize(String networkType) {
        if (mobileBufferSize > 0) {
            bufferSize = mobileBufferSize;
        } else {
            bufferSize = !networkType.equals("2G") && !networkType.equals("3G") && !networkType.equals("Wibro")
                    ? (!networkType.equals("LTE") && !networkType.equals("5G") && !networkType.equals("Unknown") && !networkType.equals("LTE+WIFI")
                    ? mediumBufferSize : largeBufferSize)
                    : smallBufferSize;
        }
    }

    /**
     * 12,345,678 downloaded and 3,400,000 uploaded bytes give "DN 12.35 MB/ UP  3.40 MB"; the
     * default locale decides the decimal mark.
     */
    public void updateTrafficText() {
        resultBuffer.resultValues[resultBuffer.slotTraffic] = "DN " + String.format("%5.2f", Float.valueOf(downloadBytes / megaDivisor)) + " MB/ UP "
                + String.format("%5.2f", Float.valueOf(uploadBytes / megaDivisor)) + " MB";
    }

    /**
     * slotNetworkDetail is shared with setWifiSpeed and setNetworkSubtype, and the last call wins.
     */
    public void setLteWifiSpeed(int speed) {
        resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "LTE + WIFI " + speed + " Mbps";
    }

    /**
     * Stores the code and writes its label into slotNetworkDetail; 0 and any code not listed both
     * give "UNKNOWN".
     */
    public void setNetworkSubtype(int networkType) {
        this.networkType = networkType;
        switch (networkType) {
            case 0:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "UNKNOWN";
                break;
            case 1:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "GPRS";
                break;
            case 2:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "EDGE";
                break;
            case 3:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "UMTS";
                break;
            case 4:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "CDMA";
                break;
            case 5:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "EVDO_0";
                break;
            case 6:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "EVDO_A";
                break;
            case 7:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "1xRTT";
                break;
            case 8:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "HSDPA";
                break;
            case 9:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "HSUPA";
                break;
            case 10:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "HSPA";
                break;
            case 11:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "IDEN";
                break;
            case 12:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "EVDO_B";
                break;
            case 13:
                // Codes 13 and 19 are reported as NR_NSA whenever getNrState returns 3.
                if (SpeedTestActivity.getNrState() == 3) {
                    resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "NR_NSA";
                    break;
                }
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "LTE";
                break;
            case 14:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "EHRPD";
                break;
            case 15:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "HSPAP";
                break;
            case 16:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "GSM";
                break;
            case 17:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "TD_SCDMA";
                break;
            case 18:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "IWLAN";
                break;
            case 19:
                if (SpeedTestActivity.getNrState() == 3) {
                    resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "NR_NSA";
                    break;
                }
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "LTE_CA";
                break;
            case 20:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "NR_SA";
                break;
            default:
                resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "UNKNOWN";
                break;
        }
    }

    public void notifyReset() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onReset();
        }
    }

    /**
     * Copies the overall network name and the names recorded at each phase start into the record.
     */
    public void updateNetworkInfo() {
        resultBuffer.resultValues[resultBuffer.slotOne] = networkName;
        resultBuffer.resultValues[resultBuffer.slotStartMode] = pingNetwork;
        resultBuffer.resultValues[resultBuffer.slotDownMode] = downNetwork;
        resultBuffer.resultValues[resultBuffer.slotUpMode] = upNetwork;
    }

    // 신호 세기의 누적 평균을 구함 (WIFI의 양수 값은 제외)
    public void addSignalSample(int signal) {
        // Positive values on WIFI are skipped; the mean uses integer division, so an average of
        // -80 over 3 samples and a new -90 give -330 / 4 = -82.
        if (!networkName.equals("WIFI") || signal <= 0) {
            int count = signalSampleCount;
            if (count > 0) {
                signalAverage = (signalAverage * count + signal) / (count + 1);
            } else {
                signalAverage = signal;
            }
            signalSampleCount = count + 1;
        }
    }

    public void setSpeedChart(int chart) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).setSpeedChart(chart);
        }
    }

    public void setOperatorCode(String operatorCode) {
        SpeedTester.operatorCode = operatorCode;
    }

    /**
     * Local time as year-month-day_hour:minute:second with zero padding; Calendar months start at
     * 0, hence the +1, and the text is also kept in timestampText.
     */
    public String makeTimestamp() {
        Calendar instance = Calendar.getInstance();
        return timestampText = String.format("%04d-%02d-%02d_%02d:%02d:%02d", Integer.valueOf(instance.get(Calendar.YEAR)),
                Integer.valueOf(instance.get(Calendar.MONTH) + 1), Integer.valueOf(instance.get(Calendar.DAY_OF_MONTH)),
                Integer.valueOf(instance.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(instance.get(Calendar.MINUTE)),
                Integer.valueOf(instance.get(Calendar.SECOND)));
    }

    public void setWifiSpeed(int speed) {
        resultBuffer.resultValues[resultBuffer.slotNetworkDetail] = "WIFI " + speed + " Mbps";
    }

    /**
     * PING returns after launching its thread and DOWN or UP return once their data tasks are
     * submitted; only a DOWN or UP without any connected session reaches the failure message at
     * the end.
     */
    void startPhase(TestPhase phase, int count) {
        Handler handler;
        Message message;
        switch (phase) {
            case PING: {
                lastRecordNanos = 0L;
                // The external IP is fetched again only when the ping network differs from
                // lastPingNetwork.
                if (!(pingNetwork = SpeedTestActivity.getNetworkName()).equals(lastPingNetwork)) {
                    SpeedTestActivity.serverSelector.fetchExternalIp();
                }
                if (pingNetwork.equals("WIFI")) {
                    pingBssid = SpeedTestActivity.getBssid();
                }
                String host;
                if (pingNetwork.equals("5G")) {
                    host = secondaryServer;
                    // A 5G ping phase also sets uploadSessionCount to 3, and the following upload phase
                    // uses that count.
                    uploadSessionCount = 3;
                } else {
                    host = currentServer;
                }
                // firstCall is static, so notifyStarted fires only for the first phase started in
                // the process, whichever SpeedTester instance starts it.
                if (firstCall) {
                    firstCall = false;
                    SpeedTestActivity.testController.notifyStarted();
                } else {
                    SpeedTestActivity.testController.notifyNetworkChanged();
                }
                // The host picked above goes to whichever ping mode pingMode selects.
                if (pingMode == TestMode.PING_PONG) {
                    startPingPong(host);
                    return;
                }
                startPingStream(host);
                return;
            }
            case DOWN: {
                // Peaks are cleared once per speedReset cycle, so a DOWN and an UP in the same
                // cycle share them.
                if (!speedReset) {
                    resetCounters();
                }
                lastRecordNanos = 0L;
                if ((downNetwork = SpeedTestActivity.getNetworkName()).equals("WIFI")) {
                    downBssid = SpeedTestActivity.getBssid();
                }
                selectBufferSize(downNetwork);
                // These flags arm startTraffic and the two monitor calls for a single use in this
                // phase.
                running = true;
                monitorStartPending = true;
                monitorStopPending = true;
                lastSampleTime = 0L;
                tasks.clear();
                futures.clear();
                phaseStartMs = System.currentTimeMillis();
                // count must be at least 1, since newFixedThreadPool rejects 0.
                executor = Executors.newFixedThreadPool(count);
                // Sessions connect one after another, since each future is awaited before the next
                // connect is submitted; a session that throws or ends closed is skipped.
                for (int i = 0; i < count; i++) {
                    ConnectTask connectTask = new ConnectTask(serverHost, socketBufferSize, 0, false, i, downloadPeriod, skey, skeyId);
                    Future future = executor.submit(connectTask);
                    try {
                        Socket tcpSocket = (Socket) future.get();
                        if (!tcpSocket.isClosed() && tcpSocket.isConnected()) {
                            // The first connected socket sets the local address for the whole
                            // test.
                            if (getLocalAddress().isEmpty()) {
                                updateLocalAddress(tcpSocket.getLocalAddress().getHostAddress());
                            }
                            tasks.add(new DownloadTask(tcpSocket, bufferSize, downloadPeriod));
                        }
                    } catch (Exception e) {}
                }
                if (firstCall) {
                    firstCall = false;
                    SpeedTestActivity.testController.notifyStarted();
                } else {
                    SpeedTestActivity.testController.notifyNetworkChanged();
                }
                // startTraffic runs before the data tasks are submitted, so the timer and the
                // monitor are already running when bytes start to flow.
                if (tasks.size() > 0) {
                    startTraffic(1);
                    for (Callable callable : tasks) {
                        Future future = executor.submit(callable);
                        futures.add(future);
                    }
                    return;
                }
                // With no session connected the phase fails at once with code 9 and errorCode 8,
                // posting what 1 with arg1 0.
                stopStallMonitor();
                executor.shutdown();
                if (resultCode == 0 || resultCode == 5) {
                    resultCode = 9;
                }
                if (errorCode.equals("0")) {
                    errorCode = "8";
                }
                resultBuffer.resultValues[resultBuffer.slotTwo] = Integer.toString((int) currentSpeed);
                handler = SpeedTestActivity.messageHandler;
                message = Message.obtain(handler, 1, 0, (int) currentSpeed);
                break;
            }
            case UP: {
                if (!speedReset) {
                    resetCounters();
                }
                lastRecordNanos = 0L;
                if ((upNetwork = SpeedTestActivity.getNetworkName()).equals("WIFI")) {
                    upBssid = SpeedTestActivity.getBssid();
                }
                selectBufferSize(upNetwork);
                running = true;
                monitorStartPending = true;
                monitorStopPending = true;
                lastSampleTime = 0L;
                tasks.clear();
                futures.clear();
                phaseStartMs = System.currentTimeMillis();
                executor = Executors.newFixedThreadPool(count);
                for (int i = 0; i < count; i++) {
                    ConnectTask connectTask = new ConnectTask(serverHost, 0, bufferSize, true, i, uploadPeriod, skey, skeyId);
                    Future future = executor.submit(connectTask);
                    try {
                        Socket tcpSocket = (Socket) future.get();
                        if (!tcpSocket.isClosed() && tcpSocket.isConnected()) {
                            if (getLocalAddress().isEmpty()) {
                                updateLocalAddress(tcpSocket.getLocalAddress().getHostAddress());
                            }
                            tasks.add(new UploadTask(tcpSocket, bufferSize, uploadPeriod));
                        }
                    } catch (Exception e) {}
                }
                if (firstCall) {
                    firstCall = false;
                    SpeedTestActivity.testController.notifyStarted();
                } else {
                    SpeedTestActivity.testController.notifyNetworkChanged();
                }
                if (tasks.size() > 0) {
                    startTraffic(2);
                    for (Callable callable : tasks) {
                        Future future = executor.submit(callable);
                        futures.add(future);
                    }
                    return;
                }
                // With no session connected the upload fails with code 10 and errorCode 9, posting
                // what 2 with arg1 0.
                stopStallMonitor();
                executor.shutdown();
                if (resultCode == 0 || resultCode == 5) {
                    resultCode = 10;
                }
                if (errorCode.equals("0")) {
                    errorCode = "9";
                }
                resultBuffer.resultValues[resultBuffer.slotThree] = Integer.toString((int) currentSpeed);
                handler = SpeedTestActivity.messageHandler;
                message = Message.obtain(handler, 2, 0, (int) currentSpeed);
                break;
            }
            default:
                return;
        }
        // Only the two no-session paths get here: the failure message is posted and the controller
        // is told the code.
        handler.sendMessage(message);
        SpeedTestActivity.testController.notifyStatus(resultCode);
    }

    /**
     * Ends the test. aborted is set first so loops and ticks stop, then the UDP socket is closed
     * and the record is filled the same way as in fillResults. Only the library flavor notifies
     * listeners through onStatus, and it posts the finish message unless resultCode is 6.
     */
    void finishTest(boolean skipCollectorStop) {
        aborted = true;
        // Closing the socket here also unblocks any ping receive still waiting.
        abortTest();
        // The 5G shares are computed before the record is filled, while the phase lists are
        // complete.
        compute5gRates();
        updateNetworkInfo();
        SpeedTestActivity.updateNetworkInfo();
        updateSignalStrength();
        SpeedTestActivity.updateWifiChannels();
        timestampMs = Long.toString(System.currentTimeMillis());
        resultBuffer.resultValues[0] = timestampMs;
        resultBuffer.resultValues[resultBuffer.slotTwentyFive] = String.valueOf(resultCode);
        resultBuffer.resultValues[resultBuffer.slotTwentySix] = String.valueOf(downloadBytes + uploadBytes);
        resultBuffer.resultValues[resultBuffer.slotTwentyFour] = currentVersion;
        resultBuffer.resultValues[resultBuffer.slotTwentyNine] = cellOperator == null ? "" : cellOperator;
        resultBuffer.resultValues[resultBuffer.slotThirty] = place == null ? "" : place;
        resultBuffer.resultValues[resultBuffer.slotThirtyOne] = addressLine == null ? "" : addressLine;
        resultBuffer.resultValues[resultBuffer.slotThirtyTwo] = countryName == null ? "" : countryName;
        resultBuffer.resultValues[resultBuffer.slotThirtyThree] = adminArea == null ? "" : adminArea;
        resultBuffer.resultValues[resultBuffer.slotThirtyFour] = locality == null ? "" : locality;
        resultBuffer.resultValues[resultBuffer.slotThirtySix] = thoroughfare == null ? "" : thoroughfare;
        if (downSpeedCount > 0) {
            resultBuffer.resultValues[resultBuffer.slotThirtyEight] = Double.toString(downSpeeds[downSpeedCount - 1]) == null ? "" : Double.toString(downSpeeds[downSpeedCount - 1]);
            resultBuffer.resultValues[resultBuffer.slotThirtyNine] = Double.toString(downStdDevs[downSpeedCount - 1]) == null ? "" : Double.toString(downStdDevs[downSpeedCount - 1]);
        } else if (upSpeedCount > 0) {
            resultBuffer.resultValues[resultBuffer.slotThirtyEight] = Double.toString(upSpeeds[upSpeedCount - 1]) == null ? "" : Double.toString(upSpeeds[upSpeedCount - 1]);
            resultBuffer.resultValues[resultBuffer.slotThirtyNine] = Double.toString(upStdDevs[upSpeedCount - 1]) == null ? "" : Double.toString(upStdDevs[upSpeedCount - 1]);
        } else {
            resultBuffer.resultValues[resultBuffer.slotThirtyEight] = "0";
            resultBuffer.resultValues[resultBuffer.slotThirtyNine] = "0";
        }

        if (!resultBuffer.resultValues[resultBuffer.slotOne].equals("5G") && !resultBuffer.resultValues[resultBuffer.slotOne].equals("LTE")
                && !resultBuffer.resultValues[resultBuffer.slotOne].equals("3G") && !resultBuffer.resultValues[resultBuffer.slotOne].equals("2G")) {
            if (resultBuffer.resultValues[resultBuffer.slotOne].equals("WIFI")) {
                resultBuffer.resultValues[resultBuffer.slotFortyFour] = wifiDetail;
            } else {
                resultBuffer.resultValues[resultBuffer.slotFortyFour] = "Unknown";
            }
        } else if (SpeedTestActivity.networkOperator.startsWith("450") && simCarrierId != -1 && !simCarrierName.isEmpty()) {
            resultBuffer.resultValues[resultBuffer.slotFortyFour] = simCarrierName;
        } else if (SpeedTestActivity.networkOperator.equals("45005")) {
            resultBuffer.resultValues[resultBuffer.slotFortyFour] = "SKT";
        } else if (SpeedTestActivity.networkOperator.equals("45006")) {
            resultBuffer.resultValues[resultBuffer.slotFortyFour] = "LG U+";
        } else if (SpeedTestActivity.networkOperator.equals("45008")) {
            resultBuffer.resultValues[resultBuffer.slotFortyFour] = "KT";
        }

        resultBuffer.resultValues[resultBuffer.slotPeakDown] = Double.toString(maxDownSpeed);
        resultBuffer.resultValues[resultBuffer.slotPeakUp] = Double.toString(maxUpSpeed);
        resultBuffer.resultValues[resultBuffer.slotThirtyFive] = subLocality == null ? "" : subLocality;
        resultBuffer.resultValues[resultBuffer.slotFortyOne] = String.valueOf(failCount);
        resultBuffer.resultValues[resultBuffer.slotFortyTwo] = String.valueOf(timeoutCount);
        resultBuffer.resultValues[resultBuffer.slotFortySix] = pingNetworkTypes.toString().replaceAll("\\s", "");
        resultBuffer.resultValues[resultBuffer.slotAltThirtyNine] = downloadNetworkTypes.toString().replaceAll("\\s", "");
        resultBuffer.resultValues[resultBuffer.slotAltForty] = uploadNetworkTypes.toString().replaceAll("\\s", "");
        // Passing true leaves location updates running.
        if (!skipCollectorStop) {
            SpeedTestActivity.locationTracker.stopLocationUpdates();
        }
        if (SplashActivity.flavor.equals("library")) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onStatus(resultCode);
            }
            // In the library flavor resultCode 6 suppresses the finish message; listeners still
            // get onStatus first.
            if (resultCode != 6) {
                SpeedTestActivity.messageHandler.sendMessage(Message.obtain(SpeedTestActivity.messageHandler, finishMessageWhat, 0, (int) currentSpeed));
            }
        }
    }

    /**
     * Stores the share of samples equal to 10 for each phase list and logs the three values when
     * SplashActivity.mode is TEST.
     */
    public void compute5gRates() {
        ping5gRate = countPercentOfTen(pingNetworkTypes);
        down5gRate = countPercentOfTen(downloadNetworkTypes);
        up5gRate = countPercentOfTen(uploadNetworkTypes);
        if (SplashActivity.mode.equals("TEST")) {
            Log.d("lib",
                    String.format("5G Rate Ping:%.1f%% Down:%.1f%% Up:%.1f%%", Float.valueOf(ping5gRate), Float.valueOf(down5gRate),
                            Float.valueOf(up5gRate)));
        }
    }

    /**
     * A socket that is null or already closed is left alone; the return value is true in every
     * case.
     */
    public boolean closeSocket() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        return true;
    }

    // 같은 서브넷(prefix + 1~255)에서 응답하는 호스트 수를 셈
    public void scanSubnet(String prefix) {
        // Probes prefix + 1 to prefix + 255 one after another on a new thread with a 150 ms
        // reachability check each, so a scan of silent hosts takes about 38 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // subnetHosts is 0 while scanning and counts replies; it keeps the count when all
                // 255 hosts are done or scanStopped is set, and becomes -1 after an exception or
                // for a null or empty prefix.
                subnetHosts = 0;
                if (prefix != null && prefix.length() > 0) {
                    int host = 1;
                    while (true) {
                        try {
                            if (host >= 256 || scanStopped) {
                                return;
                            }
                            if (InetAddress.getByName(prefix + String.valueOf(host)).isReachable(150)) {
                                subnetHosts++;
                            }
                        } catch (Exception e) {
                            break;
                        }
                        host++;
                    }
                }
                subnetHosts = -1;
            }
        }).start();
    }

    /**
     * Polls every 200 ms while a transfer phase runs; ticks reset stallCount, so a growing count
     * means ticks are missing.
     */
    public class TimeoutMonitor {
        /**
         * Replaced by a new single-thread scheduler on every start.
         */
        ScheduledExecutorService scheduler;
        /**
         * Measure period and round count of the phase being watched, copied at start.
         */
        int measurePeriod = 0;
        int rounds = 0;

        // 200ms마다 진행 상황을 확인하고 응답이 없으면 타임아웃 처리함
        public void start() {
            // Measure period and round count come from the current phase. In the ping phase (3) the
            // values left from the previous call are kept.
            int phase = currentPhase;
            if (phase != 1) {
                if (phase == 2) {
                    measurePeriod = uploadMeasurePeriod;
                    rounds = uploadSessionCount;
                }
            } else {
                measurePeriod = downloadMeasurePeriod;
                rounds = sessionCount;
            }
            (scheduler = Executors.newSingleThreadScheduledExecutor()).scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // An abort or resultCode 6 makes the monitor shut itself down from its own
                    // thread.
                    if (!aborted && resultCode != 6) {
                        // From the third silent check on, about 600 ms without a tick,
                        // reportIntermediate fills in an estimated speed on every check.
                        if (++stallCount > 2) {
                            reportIntermediate();
                        }
                        // A timeout is raised once the silence reaches socketTimeoutMs, e.g. 5000
                        // ms / 200 = 25 checks. It is never raised before the last tick has passed
                        // the measure period.
                        if (stallCount * 200 >= socketTimeoutMs && lastSampleTime >= measurePeriod) {
                            timeoutMessage = "\ub124\ud2b8\uc6cc\ud06c \uc7a5\uc560\ub85c \ud0c0\uc784\uc544\uc6c3\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                            SpeedTestActivity.messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs on the handler's thread. Presetting failedRounds to
                                    // rounds - 1 lets the increment inside checkPhaseDone reach
                                    // rounds, so the phase closes at once as failed with code 4.
                                    // Example: rounds 3 is set to 2, and checkPhaseDone increments
                                    // it to 3.
                                    failedRounds = rounds - 1;
                                    checkPhaseDone(currentPhase, 4);
                                }
                            });
                            // Zeroing stallCount after a timeout keeps the next check from posting
                            // another failure at once.
                            stallCount = 0;
                        }
                    } else {
                        stop();
                    }
                }
            }, 0L, 200L, TimeUnit.MILLISECONDS);
        }

        /**
         * Also zeroes stallCount; a monitor never started has no scheduler, so only the count is
         * reset.
         */
        public void stop() {
            stallCount = 0;
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
            }
        }
    }
}
