/*
 * Coordinates an app self-update: it checks a version source on a worker thread, reports outcomes
 * to script code through UpdateHandler on the main looper, and then either sends the user to the
 * store or downloads and installs the APK. checkForUpdate loads the installed PackageInfo, then
 * runs a web-page check, answers up-to-date early after a recent check, or runs an XML check
 * against serverUrls. The runnables share this object's fields instead of passing data, so
 * configuration must be set before checkForUpdate. Before any install intent, the APK must carry
 * this app's package name and signing certificates.
 */
package com.lannotor.dol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.lannotor.Common;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 자동 업데이트 클래스
 */
public class AppUpdater {
    /**
     * Every packet UpdateHandler sends uses this as its cmd value, with the message type carried
     * in para1.
     */
    public static final int CMD_OFFSET = 20000;
    /**
     * These what codes are handled by UpdateHandler and echoed to script code as para1.
     */
    protected static final int MSG_UP_TO_DATE = 1;
    protected static final int MSG_PROGRESS = 2;
    protected static final int MSG_UPDATE_AVAILABLE = 3;
    protected static final int MSG_DOWNLOADED = 4;
    protected static final int MSG_ERROR = 5;
    protected static final int MSG_INSTALL_ERROR = 6;

    protected Context context; // 컨텍스트

    protected PackageInfo packageInfo; // 현재 패키지 정보
    /**
     * Sent as para2 alongside MSG_UPDATE_AVAILABLE.
     */
    protected String updateParam;

    /**
     * Passed to sendReport at the start of each version check.
     */
    protected String reportParam;
    protected String message; // 대화상자 메시지
    protected String title; // 대화상자 타이틀

    /**
     * Name of the SharedPreferences file that holds lastUpdateTime.
     */
    protected String prefsName = "update"; // 설정값 이름
    /**
     * Must match a FileProvider authority, because it is used to build the content URI for
     * installs on API 24 and above.
     */
    protected String authority = "com.lannotor.fileprovider"; // 파일 프로바이더
    /**
     * XmlVersionChecker appends this to each server URL.
     */
    protected String versionFileName = "app_update.xml"; // 버전확인 xml파일명
    /**
     * XmlVersionChecker tries these in order, while ApkDownloader only ever uses the first one.
     */
    protected String[] serverUrls = {"https://update-a.example/update/", "https://update-b.example/update/"}; // 버전 파일 사용 경로
    /**
     * The store dialog opens this URL, and WebVersionChecker scrapes it for a version.
     */
    protected String storeUrl = "https://play.google.com/store/apps/details?id=com.lannotor.xxx"; // 업데이트 경로
    /**
     * Text of the toast shown when external storage is not mounted.
     */
    protected String storageErrorText; // 스토리지 에러 문구

    // 버전확인 체크는 마지막 시도로부터 2시간이 지나지 않았으면.. 업데이트 체크를 하지 않음
    protected int checkIntervalMs = 7200000;

    /**
     * When true, an available update shows the store dialog instead of sending a packet and
     * downloading.
     */
    protected boolean showDialogOnly = false; // 다이얼로그 표시만 하기
    protected boolean useWebCheck = false; // 웹 업데이트 사용
    /**
     * ApkDownloader polls this after each chunk and stops the download when it is set.
     */
    protected boolean cancelled = false; // 작업 취소를 위한 값

    /**
     * Filled in place by parseVersionXml: status is compared with versionCode, and title names the
     * APK to fetch.
     */
    protected StatusEntry versionInfo; // 서버 버전 정보

    protected Handler uiHandler; // UI 스레드 핸들러

    // 업데이트를 위한 스레드
    protected Thread worker; // 작업자 스레드
    protected Runnable xmlChecker; // XML 버전 확인
    protected Runnable webChecker; // WEB 버전 확인 (스토어 버전 확인)
    protected Runnable downloader; // APK 파일 다운로드
    /**
     * Last download percentage, from 0 to 100, written by ApkDownloader.
     */
    protected int progress; // 진행율

    @SuppressWarnings("deprecation")
    protected final void showStoreDialog() {
        // Called from UpdateHandler on the main looper, which AlertDialog requires.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new StoreClickListener(this))
                .show();
    }

    /**
     * APK 파일을 설치한다.
     */
    protected final void installApkFile(File apkFile) {
        // Requires an existing file whose path ends in ".apk". Anything else is reported as
        // MSG_ERROR "File miss.".
        if (apkFile.exists() && apkFile.toString().endsWith(".apk")) {
            // Signature verification comes before any intent, so a mismatched APK is never handed
            // to the installer.
            if (!isSignedAsInstalledPackage(apkFile)) {
                uiHandler.obtainMessage(MSG_INSTALL_ERROR, "Package verification failed.").sendToTarget();
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 누가버전 이상 : Android7.0 (API24)
                    Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setData(FileProvider.getUriForFile(context, authority, apkFile));
                    context.startActivity(install);
                } else {
                    // 누가 미만
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
                    context.startActivity(install);
                }
            } catch (Exception e) {
                uiHandler.obtainMessage(MSG_INSTALL_ERROR, String.format("Install exception. %s", e.getMessage())).sendToTarget();
            }
        } else {
            uiHandler.obtainMessage(MSG_ERROR, "File miss.").sendToTarget();
        }
    }

    /**
     * APK 파일을 설치한다.
     */
    private void installApk(File apkFile) {
        // Performs the same checks and intents as installApkFile.
        if (apkFile.exists() && apkFile.toString().endsWith(".apk")) {
            if (!isSignedAsInstalledPackage(apkFile)) {
                uiHandler.obtainMessage(MSG_INSTALL_ERROR, "Package verification failed.").sendToTarget();
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 누가버전 이상 : Android7.0 (API24)
                    Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setData(FileProvider.getUriForFile(context, authority, apkFile));
                    context.startActivity(install);
                } else {
                    // 누가 미만
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
                    context.startActivity(install);
                }
            } catch (Exception e) {
                uiHandler.obtainMessage(MSG_INSTALL_ERROR, String.format("Install exception. %s", e.getMessage())).sendToTarget();
            }
        } else {
            uiHandler.obtainMessage(MSG_ERROR, "File miss.").sendToTarget();
        }
    }

    /**
     * APK 파일의 패키지명과 서명이 현재 설치된 패키지와 같은지 확인한다.
     */
    @SuppressWarnings("deprecation")
    private boolean isSignedAsInstalledPackage(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the package name and signatures straight from the downloaded archive, without
            // installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unparsable archive, or one for a different package name, is rejected.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // Missing or empty signature arrays on either side count as a mismatch.
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0 || installedSigs.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so order is ignored but both sides must match
            // exactly; an archive with {A} against an installed {A, B} fails.
            return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            // Any lookup failure rejects the APK, so installation is refused.
            return false;
        }
    }

    /**
     * 생성자
     * @param ctx 컨텍스트
     */
    public AppUpdater(Context ctx) {
        context = ctx;
        versionInfo = new StatusEntry();
        // The handler is bound to the main looper whatever thread constructs this object, so
        // worker-thread messages are handled on the UI thread.
        uiHandler = new UpdateHandler(this, Looper.getMainLooper());
        xmlChecker = new XmlVersionChecker(this);
        webChecker = new WebVersionChecker(this);
        downloader = new ApkDownloader(this);
    }

    /**
     * A missing key defaults to 0, so the first check is never treated as recent. For example,
     * with a stored time of 1,000,000 and now at 8,000,000: 1,000,000 + 7,200,000 = 8,200,000 ≥
     * 8,000,000, so the check counts as recent.
     */
    private boolean isCheckedRecently() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
        return (lastUpdateTime + (checkIntervalMs) >= (System.currentTimeMillis()));
    }

    private void startUpdateCheck() {
        // The web check ignores the interval and always hits the network.
        if (useWebCheck) {
            worker = new Thread(webChecker); // 설정 값에 따라 웹 업데이트
            worker.start();
        } else if (isCheckedRecently()) {
            // A recent check answers up-to-date without contacting any server.
            uiHandler.sendEmptyMessage(MSG_UP_TO_DATE);
        } else {
            worker = new Thread(xmlChecker); // 설정 값에 따라 XML 업데이트
            worker.start();
        }
    }

    /**
     * 버전 체크를 시작.
     */
    public final void checkForUpdate() {
        try {
            PackageManager pm = context.getPackageManager();
            // packageInfo must be loaded here first, because the checkers compare against its
            // versionCode and versionName.
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            startUpdateCheck();
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo.versionCode = 0;
            packageInfo.versionName = "";
        }
    }

    /**
     * 버전 정보 확인 후 최종 확인 시간을 저장.
     */
    protected final void saveLastUpdateTime() {
        SharedPreferences prefs  = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        long timeStamp = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastUpdateTime", timeStamp);
        // commit() writes synchronously, so the time is stored before this returns.
        editor.commit();
    }

    private void openUnknownSourcesSettings() {
        boolean enabled = false;
        try {
            // A missing setting leaves enabled false, which opens the security settings screen.
            enabled = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (!enabled) {
            context.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
        }
    }

    private void uninstallPackage(String packageURI) {
        Uri packageUri = Uri.parse(packageURI);
        // ACTION_DELETE expects a package: URI naming the app to remove.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }
    
    /**
     * With open true, sends cmd 6713 with para in para1; otherwise sends cmd 6714 with no
     * parameter. XmlVersionChecker only sends the open form, while WebVersionChecker sends both.
     */
    protected static void sendReport(boolean open, String para) {
        JSONObject packet = new JSONObject();
        try {
            if(open) {
                packet.put("cmd", 6713);
                packet.put("para1", para);
            } else {
                packet.put("cmd", 6714);
            }
        } catch (JSONException e) {
        }
        Common.sendToJs(packet);
    }
    
    protected static boolean parseVersionXml(InputStream stream, StatusEntry info) {
        boolean result = false;
        Document doc = null;
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // DOCTYPE 선언을 막아 외부 엔티티를 처리하지 않음
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            doc = builder.parse(stream);
        } catch (Exception e) {
            result = false;
            return result;
        }
        
        // 루트 노드 구하기.
        Element root = doc.getDocumentElement();
        
        // 루트 엘리먼트가 update가 아니면..
        if (root.getTagName().compareTo("update") != 0) {
            result = false;
            return result;
        }
        
        // 버전 정보를 가져옴.
        NodeList nodeInfo = root.getElementsByTagName("version");
        if(nodeInfo.getLength() == 0) {
            result = false;
            return result;
        }
        Element versionElement = (Element) nodeInfo.item(0);
        // file 정보를 가져옴.
        NodeList attrList = root.getElementsByTagName("file");
        if(attrList.getLength() == 0) {
            result = false;
            return result;
        } else {
            Element fileElement = (Element) attrList.item(0);
            
            String attrValue = versionElement.getAttribute("value");
            attrValue = attrValue.trim();
            try {
                // A value of " 42 " becomes 42 after trim. A non-numeric value leaves status
                // unchanged, and the method still returns true.
                info.status = Integer.parseInt(attrValue, 10);
            } catch (NumberFormatException e) {

            }
            // Taken verbatim; ApkDownloader uses it as the URL suffix, and its last path segment
            // as the local file name.
            info.title = fileElement.getAttribute("value");
            
            result = true;
        }
        
        return result;
    }
}
