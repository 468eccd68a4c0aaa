/*
 * Builds JSON crash reports and decides which SDK, the host app or SafeDK a throwable is blamed
 * on. getCauseElement works from the deepest cause outward and classifies each stack frame with
 * getCauseOfStackTraceElement by package: application, SafeDK, mapped SDK, unknown non-OS class,
 * or OS frame (null). buildReport then combines device metadata, Build constants read by
 * reflection, package info, the printed trace, a random report id and the blamed element. context
 * is dereferenced by both buildReport and frame classification, so it must be set before either
 * runs.
 */
package com.safedk.android.analytics.reporters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.MemoryUtils;
import com.safedk.android.utils.SdksMapping;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReporter {

    public static final String SDK_APPLICATION_PACKAGE = "application";
    /**
     * Used as the package name of a skippable SafeDK frame. getCauseElement counts such frames
     * instead of blaming them.
     */
    public static final String PARTIAL_PACKAGE_MARKER = "com.safedk.partial!";

    private static final String REPORT_ID = "REPORT_ID";
    private static final String APPLICATION_PACKAGE = "APPLICATION_PACKAGE";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String INSTALLATION_ID = "INSTALLATION_ID";
    private static final String ANDROID_VERSION = "ANDROID_VERSION";
    private static final String APP_VERSION_CODE = "APP_VERSION_CODE";
    private static final String APP_VERSION_NAME = "APP_VERSION_NAME";
    private static final String USER_CRASH_DATE = "USER_CRASH_DATE";
    private static final String CAUSE = "CAUSE";
    private static final String STACK_TRACE = "STACK_TRACE";
    private static final String BUILD = "BUILD";
    private static final String SDK = "SDK";
    private static final String SDK_UID = "SDK_UID";
    private static final String IS_ANDROID_LOW_MEMORY = "IS_ANDROID_LOW_MEMORY";

    protected static final String SAFEDK_PACKAGE = "com.safedk";
    private static final String SAFEDK_SPECIAL_PACKAGE = "com.safedk.android.internal.special";
    private static final String SAFEDK_PARTIAL_PACKAGE = "com.safedk.android.internal.partials";

    /**
     * Matched with a trailing dot, so "android" matches "android.app.Activity" but not
     * "androidx.core.Foo".
     */
    private static final Set<String> OS_PREFIXES = new HashSet<String>(Arrays.asList(
            "android",
            "com.android",
            "dalvik",
            "java",
            "javax",
            "junit.framework",
            "junit.runner",
            "org.apache",
            "org.json",
            "org.w3c",
            "org.xml",
            "org.xmlpull"));


    private static final String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    protected Context context = null;

    /**
     * If the SafeDK singleton is not yet available, context stays null and any later use of
     * context throws NullPointerException.
     */
    public BaseReporter() {
        if (SafeDK.getInstance() != null) {
            this.context = SafeDK.getInstance().getApplicationContext();
        }
    }

    public BaseReporter(Context context) {
        this.context = context;
    }

    /**
     * causeSdkElement must be non-null here because getSdkPackageName is called on it directly,
     * even though buildCauseString accepts null. NameNotFoundException comes from the package
     * lookup.
     */
    protected JSONObject buildReport(Throwable e, StackTraceCauseElement causeSdkElement) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject report = new JSONObject();

        JSONObject metaData = SafeDK.getInstance().getDeviceData().toJSON();
        metaData.put("safedkClientVersion", "3.2.25");
        metaData.put("userId", SafeDK.getInstance().getUserId());
        metaData.put("appUid", SafeDK.getInstance().getAppUid());
        metaData.put("testing", SafeDK.getInstance().isTesting());
        report.put("metaData", metaData);

        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        report.put(BUILD, getBuildJson());
        report.put(ANDROID_VERSION, Build.VERSION.RELEASE);
        report.put(APP_VERSION_CODE, Integer.toString(pInfo.versionCode));
        report.put(APP_VERSION_NAME, pInfo.versionName);
        report.put(APPLICATION_PACKAGE, context.getPackageName());
        report.put(PACKAGE_NAME, context.getPackageName());
        report.put(STACK_TRACE, getStackTrace(e.getMessage(), e));
        report.put(REPORT_ID, UUID.randomUUID().toString());
        // INSTALLATION_ID carries the same user id already placed in metaData.
        report.put(INSTALLATION_ID, SafeDK.getInstance().getUserId());
        report.put(USER_CRASH_DATE, getTimeString());
        report.put(SDK, causeSdkElement.getSdkPackageName());
        report.put(CAUSE, buildCauseString(e, causeSdkElement));
        report.put(IS_ANDROID_LOW_MEMORY, MemoryUtils.isLowRamMemory(context));

        // Falls back to the raw package name when the mapping has no UUID, so SDK_UID is never
        // left unset.
        String sdkUid = SdksMapping.getSdkUUIDByPackage(causeSdkElement.getSdkPackageName());
        if (sdkUid == null) {
            sdkUid = causeSdkElement.getSdkPackageName();
        }
        report.put(SDK_UID, sdkUid);

        return report;
    }

    /**
     * Build fields go in under their plain names, and Build.VERSION fields get a prefix, for
     * example "VERSION.SDK_INT".
     */
    private JSONObject getBuildJson() {
        Class<Build> buildClass = Build.class;
        JSONObject build = new JSONObject();
        collectConstants(buildClass, "", build);
        collectConstants(Build.VERSION.class, "VERSION", build);
        return build;
    }

    /**
     * Walks to the root cause. For example, a RuntimeException wrapping an IOException yields
     * "class java.io.IOException: " followed by the blamed frame, since Class.toString adds the
     * "class " prefix.
     */
    private String buildCauseString(Throwable e, StackTraceCauseElement causeElement) {
        Throwable last = e;
        while (last.getCause() != null) {
            last = last.getCause();
        }

        return last.getClass().toString() +
                (causeElement != null ? ": " + causeElement.getElement().toString() : "");

    }

    /**
     * getFields returns only public fields, and field.get(null) reads static ones. Instance fields
     * throw and are swallowed by the catch blocks, null values are skipped, and array values are
     * wrapped in a JSONArray.
     */
    private void collectConstants(Class<?> someClass, String prefix, JSONObject jsonObject) {
        StringBuilder result = new StringBuilder();
        Field[] fields = someClass.getFields();
        for (Field field : fields) {

            StringBuilder key = new StringBuilder();

            if (prefix != null && prefix.length() > 0) {
                key.append(prefix).append('.');
            }
            key.append(field.getName());

            try {
                Object value = field.get(null);
                if (value != null) {
                    if (field.getType().isArray()) {
                        jsonObject.put(key.toString(), new JSONArray(value));
                    } else {
                        jsonObject.put(key.toString(), value);
                    }
                }
            } catch (IllegalArgumentException e) {
                result.append("N/A");
            } catch (IllegalAccessException e) {
                result.append("N/A");
            } catch (JSONException e) {
                // bad value
            } catch (Exception e) {
                // general exception that should not stop further parsing
            }
        }
    }

    protected String getStackTrace(String msg, Throwable th) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        Throwable cause = th;

        // A null or empty message is not printed, and only the stack trace is written.
        if (msg != null && !TextUtils.isEmpty(msg)) {
            printWriter.println(msg);
        }

        // printStackTrace prints the whole chain of causes.
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }

        // The text is taken from the StringWriter before the PrintWriter is closed.
        String stacktraceAsString = result.toString();
        printWriter.close();

        return stacktraceAsString;
    }

    /**
     * Recurses into the cause first, so a match found in a deeper cause wins over the outer
     * throwable's frames. For example, an SDK exception wrapping an app exception blames the app
     * frame.
     */
    public StackTraceCauseElement getCauseElement(Throwable ex) {
        if (ex == null) {
            return null;
        }

        StackTraceCauseElement result = getCauseElement(ex.getCause());
        if (result == null) {
            // The first SafeDK special or SDK-specific partial element is skipped, so that the
            // next element of the stack trace is blamed as the cause instead.
            int partialSafeDKStackTraceElementCounter = 0;
            StackTraceElement[] elements = ex.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                StackTraceElement element = elements[i];
                // Until one partial frame has been counted, SafeDK special or partial frames come
                // back with the marker. After that they are blamed as SafeDK itself. For frames
                // [special, sdkFrame], the first sets the counter to 1 and sdkFrame is blamed at
                // index 1.
                result = getCauseOfStackTraceElement(element, (partialSafeDKStackTraceElementCounter > 0));
                if (result != null) {
                    if (result.getSdkPackageName().equals(PARTIAL_PACKAGE_MARKER)) {
                        partialSafeDKStackTraceElementCounter++;
                    } else {
                        // The index is recorded only on the frame that ends the loop. If none
                        // does, result holds whatever the last frame produced, which may be null
                        // or a marker element.
                        result.setStacktraceIndexForAdCrash(i);
                        break;
                    }
                }
            }
        }
        return result;
    }


    public StackTraceCauseElement getCauseOfStackTraceElement(StackTraceElement element) {
        // Passing true means SafeDK frames never get the partial marker through this overload.
        return getCauseOfStackTraceElement(element, true);
    }

    public StackTraceCauseElement getCauseOfStackTraceElement(StackTraceElement element, boolean acceptSafeDKPartialAsSafeDKFault) {
        StackTraceCauseElement stackTraceCauseElement;

        String elementClass = element.getClassName();
        if (elementClass.startsWith(context.getPackageName())) {
            /*example application class*/
            stackTraceCauseElement = new StackTraceCauseElement(element);
        } else if (elementClass.startsWith(SAFEDK_PACKAGE)) {
            /*example safedk class or class from sdks compiled with the safedk*/
            stackTraceCauseElement = ((!acceptSafeDKPartialAsSafeDKFault && shouldCheckNextElement(element)) /*indicate safedk partial*/ ?
                    new StackTraceCauseElement(element, PARTIAL_PACKAGE_MARKER) :
                    new StackTraceCauseElement(element, SAFEDK_PACKAGE));
        } else {
            /*example sdk class*/
            String causeSdk = SdksMapping.getSdkPackageByClass(elementClass);
            // TextUtils.isEmpty treats both null and "" as no mapping.
            if (!TextUtils.isEmpty(causeSdk)) {
                stackTraceCauseElement = new StackTraceCauseElement(element, causeSdk);
            } else if (!isOsPrefix(elementClass)) {
                // Classes outside the OS prefixes that no SDK maps to are built the same way as
                // application frames.
                stackTraceCauseElement = new StackTraceCauseElement(element);//example testing application class
            } else {
                // Returning null lets getCauseElement keep scanning past OS frames.
                return null;
            }
        }
        return stackTraceCauseElement;
    }

    private boolean isOsPrefix(String element) {
        for (String prefix : OS_PREFIXES) {
            if (element.startsWith(prefix + ".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the frame's source file name with every known SDK name as a prefix.
     */
    private boolean isSDKSpecificPartailClass(StackTraceElement element) {
        String filename = element.getFileName();
        for (String sdkName : SdksMapping.getAllSdkNames()) {
            if (filename.startsWith(sdkName)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldCheckNextElement(StackTraceElement element) {
        String elementClass = element.getClassName();
        // The special package always qualifies. The partials package qualifies only when its file
        // name starts with an SDK name.
        return elementClass.startsWith(SAFEDK_SPECIAL_PACKAGE) ||
                (elementClass.startsWith(SAFEDK_PARTIAL_PACKAGE) && isSDKSpecificPartailClass(element));
    }


    private String getTimeString() {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT_STRING, Locale.ENGLISH);
        return format.format(System.currentTimeMillis());
    }
}
