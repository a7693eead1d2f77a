/*
 * Builds, entirely in code, a modal account panel over an Activity where a user sets an API base,
 * signs in, registers or signs out, and manages a device credential and robot claims through
 * IdentityAuth and its IdentityDevices. Every action goes through submit or submitDevice. These
 * set one busy flag, disable all controls, run the operation on a shared background thread and
 * post the result back to the main thread. There, render or the device branch decides which
 * sections are visible. A static weak reference allows only one showing panel at a time, and a
 * lifecycle callback dismisses the panel when its host Activity stops or is destroyed.
 */
package cn.cyranex.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class IdentityAccountDialog extends Dialog {
  private static final String DEFAULT_API = "https://api.example/identity";
  /**
   * One named single-thread executor shared by every panel, so auth and device operations from any
   * panel run one after another in submission order, never concurrently.
   */
  private static final Executor WORKER =
      Executors.newSingleThreadExecutor(r -> new Thread(r, "cyranex-identity"));
  /**
   * Created lazily on the first open and reused afterwards, so every later panel works on the same
   * IdentityAuth instance and whatever state it holds.
   */
  private static IdentityAuth sharedAuth;
  /**
   * Weak so a dismissed panel, and the Activity it holds, can be collected; open reads it only to
   * refuse a second panel while one is showing.
   */
  private static WeakReference<IdentityAccountDialog> active = new WeakReference<>(null);
  private final Activity host;
  private final IdentityAuth auth;
  private final Executor worker;
  private final Handler main = new Handler(Looper.getMainLooper());
  private LinearLayout body;
  private TextView status;
  private TextView deviceStatus;
  private EditText api;
  private Button configure;
  private LinearLayout form;
  private EditText username;
  private EditText passphrase;
  private Button login;
  private Button register;
  private Button retry;
  private Button logout;
  private LinearLayout robotSection;
  private EditText robotCode;
  private Button bind;
  private Button heartbeat;
  private Button authorizeRobot;
  /**
   * busy lets only one operation be in flight per panel; autoBeat limits the automatic heartbeat
   * to once per panel; closed is set by dismiss and checked by every posted callback.
   */
  private boolean busy;
  private boolean autoBeat;
  private boolean closed;
  private final IdentityDevices devices;

  /**
   * Run on the worker thread; the state they return is applied to views only later, on the main
   * thread.
   */
  interface Operation { IdentityAuth.State run(); }
  interface DeviceOperation { IdentityDevices.State run(); }

  /**
   * The executor is passed in rather than fixed, and devices is taken from auth once and used for
   * the whole life of the panel.
   */
  IdentityAccountDialog(Activity host, IdentityAuth auth, Executor worker) {
    super(host);
    this.host = host;
    this.auth = auth;
    this.worker = worker;
    this.devices = auth.devices();
  }

  /**
   * Returns without effect for a finishing or destroyed host, or while another panel is still
   * showing, so repeated taps never stack dialogs.
   */
  static void open(Activity host) {
    if (host.isFinishing() || host.isDestroyed()) return;
    IdentityAccountDialog current = active.get();
    if (current != null && current.isShowing()) return;
    if (sharedAuth == null) {
      sharedAuth = new IdentityAuth(new IdentityTokenStore(host), IdentityApiClient::new);
    }
    IdentityAccountDialog dialog =
        new IdentityAccountDialog(host, sharedAuth, WORKER);
    active = new WeakReference<>(dialog);
    dialog.show();
  }

  /**
   * FLAG_SECURE blanks the window, passphrase field included, in screenshots and the recents view.
   * Saving is disabled on the scroll view and the inputs so typed values are not restored when
   * views are recreated.
   */
  @Override protected void onCreate(Bundle state) {
    super.onCreate(state);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    ScrollView scroll = new ScrollView(getContext());
    scroll.setSaveEnabled(false);
    body = column();
    body.setPadding(dp(20), dp(16), dp(20), dp(16));
    scroll.addView(body);
    text(body, "CyraNex 账号", 23);
    text(body, "独立身份功能 · 不替换本机登录或自动化内核", 12);
    status = text(body, "正在读取并核验会话…", 15);
    status.setTag("identity.status");
    status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    text(body, "HTTPS API 地址（仅连接你信任的后端）", 13);
    api = input(body, "identity.api", "https://…", InputType.TYPE_CLASS_TEXT |
        InputType.TYPE_TEXT_VARIATION_URI, 2048);
    // The text is read here on the main thread, because the operation itself runs on the worker
    // and must not touch views.
    configure = button(body, "identity.configure", "保存 API 地址", v -> {
      String base = api.getText().toString();
      submit(() -> auth.configure(base));
    });
    // Starts hidden; render shows the form only when the stage is SIGNED_OUT.
    form = column();
    form.setTag("identity.form");
    body.addView(form);
    form.setVisibility(View.GONE);
    text(form, "用户名", 13);
    username = input(form, "identity.username", "字母、数字或下划线",
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, 32);
    text(form, "口令", 13);
    passphrase = input(form, "identity.passphrase", "至少 12 个字符",
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
    passphrase.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    login = button(form, "identity.login", "登录",
        v -> authenticate(false));
    register = button(form, "identity.register", "注册新账号",
        v -> authenticate(true));
    retry = button(body, "identity.retry", "重新核验 / 重试读取",
        v -> submit(auth::restore));
    logout = button(body, "identity.logout", "退出账号（撤销服务端会话）",
        v -> submit(auth::logout));
    logout.setVisibility(View.GONE);
    deviceStatus = text(body, "尚未核验设备状态。", 13);
    bind = button(body, "identity.bind", "新建设备并认领本机",
        v -> submitDevice(() -> devices.bind(deviceName())));
    bind.setVisibility(View.GONE);
    heartbeat = button(body, "identity.heartbeat", "发送心跳并刷新服务端状态",
        v -> submitDevice(devices::heartbeat));
    heartbeat.setVisibility(View.GONE);
    robotSection = column();
    robotSection.setTag("identity.robot.section");
    body.addView(robotSection);
    text(robotSection, "机器人授权", 13);
    text(robotSection, "在 api.example 控制台「机器人」页生成一次性授权码，粘贴到这里把机器人绑定到本机。", 12);
    robotCode = input(robotSection, "identity.robot.code", "nkr_…",
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, 64);
    authorizeRobot = button(robotSection, "identity.robot.claim", "授权机器人",
        v -> authorizeRobot());
    robotSection.setVisibility(View.GONE);
    text(body, "打开账号面板会自动发送一次心跳，也可手动刷新；未运行后台保活，不能据此保证持续在线。", 12);
    text(body, "退出不等于设备解绑。断网时退出不会被标成成功，可恢复网络后重试。", 12);
    button(body, "identity.close", "关闭", v -> dismiss());
    setContentView(scroll);
    // Registered here and unregistered in dismiss; the first restore runs at once so the panel
    // replaces its placeholder status with the real session state.
    host.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    submit(auth::restore);
  }

  @Override protected void onStart() {
    super.onStart();
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  /**
   * Sets closed first so pending worker results are dropped, clears the passphrase, removes the
   * delayed heartbeat and queued result posts, then unregisters the lifecycle callbacks. Because
   * cancel routes here, back presses and outside taps follow the same path.
   */
  @Override public void dismiss() {
    closed = true;
    if (passphrase != null) passphrase.setText("");
    main.removeCallbacksAndMessages(null);
    host.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
    super.dismiss();
  }

  @Override public void cancel() { dismiss(); }

  /**
   * Copies both fields and clears the passphrase before the worker runs, so the secret does not
   * stay in the view whatever the outcome.
   */
  private void authenticate(boolean create) {
    if (busy || closed) return;
    String user = username.getText().toString();
    String pass = passphrase.getText().toString();
    passphrase.setText("");
    submit(() -> create ? auth.register(user, pass) : auth.login(user, pass));
  }

  /**
   * The task keeps only a weak reference, so a dismissed panel can be collected while a slow call
   * is still running. The result is applied on the main looper only if the panel is still open and
   * showing; otherwise it is dropped. Controls are re-enabled before render so render's visibility
   * choices apply to enabled views.
   */
  private void submit(Operation operation) {
    if (busy || closed) return;
    busy = true;
    controls(false);
    status.setText("正在处理，请勿重复提交…");
    WeakReference<IdentityAccountDialog> weak = new WeakReference<>(this);
    worker.execute(() -> {
      IdentityAuth.State result = operation.run();
      IdentityAccountDialog dialog = weak.get();
      if (dialog == null) return;
      dialog.main.post(() -> {
        IdentityAccountDialog current = weak.get();
        if (current == null || current.closed || !current.isShowing()) return;
        current.busy = false;
        current.controls(true);
        current.render(result);
      });
    });
  }

  /**
   * Visibility follows the stage and the device credential. VERIFIED without a credential shows
   * logout and bind; VERIFIED with one shows logout, heartbeat and the robot section; UNVERIFIED
   * shows logout; SIGNED_OUT shows the form. Retry is always shown, and an empty apiBase fills the
   * field with DEFAULT_API.
   */
  private void render(IdentityAuth.State state) {
    api.setText(state.apiBase.isEmpty() ? DEFAULT_API : state.apiBase);
    status.setText((state.username == null ? "" : "已登录：" + state.username + "\n")
        + state.message);
    boolean signedOut = state.stage == IdentityAuth.Stage.SIGNED_OUT;
    boolean verified = state.stage == IdentityAuth.Stage.VERIFIED;
    boolean hasDevice = devices.hasDeviceCredential();
    form.setVisibility(signedOut ? View.VISIBLE : View.GONE);
    logout.setVisibility(verified || state.stage == IdentityAuth.Stage.UNVERIFIED
        ? View.VISIBLE : View.GONE);
    bind.setVisibility(verified && !hasDevice
        ? View.VISIBLE : View.GONE);
    heartbeat.setVisibility(verified && hasDevice
        ? View.VISIBLE : View.GONE);
    robotSection.setVisibility(verified && hasDevice
        ? View.VISIBLE : View.GONE);
    retry.setVisibility(View.VISIBLE);
    // The first render with a verified session and a device schedules one heartbeat 400 ms later.
    // It re-checks closed and isShowing because the panel may be dismissed in that gap, and
    // submitDevice ignores it if another operation is busy by then.
    if (verified && hasDevice && !autoBeat) {
      autoBeat = true;
      main.postDelayed(() -> {
        if (!closed && isShowing()) submitDevice(devices::heartbeat);
      }, 400L);
    }
  }

  /**
   * Disables every input and action together while an operation runs; the close button is not in
   * the list, so the panel can always be dismissed.
   */
  private void controls(boolean enabled) {
    for (View view : new View[]{api, configure, username, passphrase, robotCode, login, register,
        retry, logout, bind, heartbeat, authorizeRobot}) {
      view.setEnabled(enabled);
    }
  }

  /**
   * The code is trimmed and the field cleared before the check, so an empty or whitespace-only
   * paste only shows a prompt and sends nothing.
   */
  private void authorizeRobot() {
    if (busy || closed) return;
    String code = robotCode.getText().toString().trim();
    robotCode.setText("");
    if (code.isEmpty()) {
      deviceStatus.setText("请先粘贴控制台生成的机器人授权码。");
      return;
    }
    submitDevice(() -> devices.claimRobot(code));
  }

  /**
   * Caps the name at 64 code points, cutting with offsetByCodePoints so a surrogate pair is never
   * split; a 70-code-point name keeps its first 64.
   */
  private String deviceName() {
    String raw = (Build.MANUFACTURER + " " + Build.MODEL).trim();
    return raw.codePointCount(0, raw.length()) <= 64 ? raw
        : raw.substring(0, raw.offsetByCodePoints(0, 64));
  }

  /**
   * Uses the same busy, weak-reference and closed checks as submit, but writes the message to
   * deviceStatus. Visibility is then recomputed from the credential after the call: with a
   * credential, heartbeat and the robot section show; without one, bind shows unless the status is
   * signed_out.
   */
  private void submitDevice(DeviceOperation operation) {
    if (busy || closed) return;
    busy = true;
    controls(false);
    deviceStatus.setText("正在安全地核验设备请求…");
    WeakReference<IdentityAccountDialog> weak = new WeakReference<>(this);
    worker.execute(() -> {
      IdentityDevices.State state = operation.run();
      IdentityAccountDialog dialog = weak.get();
      if (dialog == null) return;
      dialog.main.post(() -> {
        IdentityAccountDialog current = weak.get();
        if (current == null || current.closed || !current.isShowing()) return;
        current.busy = false;
        current.controls(true);
        current.deviceStatus.setText(state.message);
        boolean hasDevice = current.devices.hasDeviceCredential();
        current.bind.setVisibility(hasDevice
            || state.status.equals("signed_out") ? View.GONE : View.VISIBLE);
        current.heartbeat.setVisibility(hasDevice
            ? View.VISIBLE : View.GONE);
        current.robotSection.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
      });
    });
  }

  private LinearLayout column() {
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }
  private TextView text(LinearLayout parent, String value, int sp) {
    TextView view = new TextView(getContext());
    view.setText(value);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    view.setPadding(0, dp(6), 0, dp(6));
    parent.addView(view);
    return view;
  }
  private EditText input(LinearLayout parent, String tag, String hint, int type, int max) {
    EditText edit = new EditText(getContext());
    edit.setTag(tag);
    edit.setHint(hint);
    // Single-line mode goes first: set after the input type, it would replace a password field's
    // masking with its own transformation.
    edit.setSingleLine(true);
    edit.setInputType(type);
    edit.setSaveEnabled(false);
    edit.setFreezesText(false);
    if (max > 0) edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    parent.addView(edit);
    return edit;
  }
  private Button button(LinearLayout parent, String tag, String name, View.OnClickListener click) {
    Button button = new Button(getContext());
    button.setTag(tag);
    button.setText(name);
    button.setOnClickListener(click);
    parent.addView(button);
    return button;
  }
  /**
   * Converts density-independent pixels to whole pixels by rounding; 20 dp at density 2.75 gives
   * 55.
   */
  private int dp(int value) {
    return Math.round(value * getContext().getResources().getDisplayMetrics().density);
  }

  /**
   * Only the host Activity stopping or being destroyed dismisses the panel, so it never outlives
   * the window it is attached to; the remaining callbacks exist only to satisfy the interface and
   * do nothing.
   */
  private final Application.ActivityLifecycleCallbacks lifecycle =
      new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityStopped(Activity activity) {
          if (activity == host) dismiss();
        }
        @Override public void onActivityDestroyed(Activity activity) {
          if (activity == host) dismiss();
        }
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
      };
}
