/*
 * Hosts the app's single navigation graph, toolbar and side drawer, and serves as the callback
 * target for every fragment listener it implements. Fragments report results through onFinished
 * with a route string, which is turned into navigation calls, or through
 * lock/unlock/refresh/reset, which are fanned out to registered LifecycleListener objects. Device
 * events arrive through postEvent, are queued on a Handler and are shown on the UI thread as
 * sound, vibration and a Flashbar. The activity registers itself as
 * MainApplication.instance.mainActivity and shares the lockRequired, homeReached, inForeground and
 * lastTokenSync flags with it. onCreate first sends a fresh launch to the splash screen, onStart
 * then sets lockRequired from stateRestored, and onResume uses that flag to decide whether the
 * lock screen must cover the current screen.
 */
package com.seldetra.smarthome.smarthome

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PersistableBundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import androidx.work.WorkManager

import com.andrognito.flashbar.Flashbar
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.seldetra.smarthome.smarthome.fragments.AboutFragment
import com.seldetra.smarthome.smarthome.fragments.ProfileFragment
import com.seldetra.smarthome.smarthome.fragments.SplashFragment
import com.seldetra.smarthome.smarthome.fragments.deviceDetailsFragment
import com.seldetra.smarthome.smarthome.fragments.deviceHistoryFragment
import com.seldetra.smarthome.smarthome.fragments.deviceTabFragment
import com.seldetra.smarthome.smarthome.fragments.devicesFragment
import com.seldetra.smarthome.smarthome.fragments.forgotPasswordFragment
import com.seldetra.smarthome.smarthome.fragments.lockScreenFragment
import com.seldetra.smarthome.smarthome.fragments.loginFragment
import com.seldetra.smarthome.smarthome.fragments.mainSettingsFragment
import com.seldetra.smarthome.smarthome.fragments.registerFragment
import com.seldetra.smarthome.smarthome.models.SMV
import com.seldetra.smarthome.smarthome.models.device

import callbacks.TokenRefreshErrorListener
import callbacks.TokenRefreshListener
import callbacks.TokenUpdateErrorListener
import callbacks.TokenUpdateListener
import listeners.DeviceDataListener

import java.util.ArrayList

import org.json.JSONObject

/**
 * Many fragment interaction interfaces are implemented here, so the fragments talk to each other
 * only through this activity and its NavController.
 */
class MainActivity :
        AppCompatActivity(),
        mainSettingsFragment.OnSettingsInteractionListener,
        devicesFragment.OnDevicesInteractionListener,
        loginFragment.OnFragmentInteractionListener,
        SplashFragment.OnSplashFinishedListener,
        forgotPasswordFragment.ForgotPasswordInteractionListener,
        registerFragment.OnRegisterInteractionListener,
        lockScreenFragment.LockScreenInteractionListener,
        deviceDetailsFragment.DetailsInteractionListener,
        deviceTabFragment.OnFragmentInteractionListener,
        deviceHistoryFragment.HistoryInteractionListener,
        AboutFragment.OnFragmentInteractionListener,
        lockScreenFragment.OnAuthListener,
    ProfileFragment.OnFragmentInteractionListener,
    DeviceDataListener{

    companion object {
        const val defaultFlag = 0
    }

    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var navController: NavController
    lateinit var app: MainApplication
    /**
     * Set to true in onCreate only when the activity is recreated, and read in onStart.
     * onRestoreInstanceState, which runs after onStart, sets it back to false. A recreation
     * therefore skips the PIN once, but a later stop and start requires it again.
     */
    var stateRestored = false
    var navHeader : View? = null
    /**
     * Views in the drawer header, looked up in onCreate; they stay null before that, so
     * showBalance and showUserName do nothing if called earlier.
     */
    var creditView:TextView? = null
    var userView:TextView? = null
    var toolbar: Toolbar? = null
    var prefs: SharedPreferences? = null
    var vibrator: Vibrator? = null
    var notificationManager : NotificationManager? = null

    /**
     * Carries one event from postEvent to EventHandler; type holds the numeric code, not the
     * string type.
     */
    inner class EventMessage {
        var device: device? = null
        var payload: JSONObject? = null
        var type: Int = 0
    }

    /**
     * Handler() with no looper argument binds to the thread that builds the activity, which is the
     * main thread, so handleMessage can touch views.
     */
    val handler = EventHandler(this)
    inner class EventHandler(var activity: MainActivity) : Handler(){
        // Expects msg.obj to be an EventMessage with non-null device and payload; the !! casts
        // throw otherwise.
        override fun handleMessage(msg: Message) {
            val e = msg.obj as EventMessage
            val device = e.device!!
            val payload = e.payload!!
            val type = e.type
            val title = activity.resources.getString(R.string.event_flash_title)
            // A missing or non-boolean "single_event" counts as a single event, and a missing
            // "note" becomes an empty string.
            val single = try{ payload.getBoolean("single_event") } catch (e: java.lang.Exception){true}
            val note = try{payload.getString("note")} catch (e : java.lang.Exception){""}
            // For example, deviceName "Door" with note "opened" gives "Door - opened"; a
            // multi-event payload gives "Door" followed by the event_flash_multiple_events text.
            val body =
                    if (single) "${device.deviceName} - $note"
                    else "${device.deviceName}${activity.resources.getString(R.string.event_flash_multiple_events)}"

            // Only code 1 produces any feedback; every other code is dropped after the body is
            // built.
            when (type) {
                1 -> {
                    // Both feedback preferences default to off. A ringtone failure is printed and
                    // swallowed, so vibration and the Flashbar still run.
                    if (prefs!!.getBoolean("pref_switch_notification_beep", false)) {
                        try {
                            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            val r: Ringtone =
                                    RingtoneManager.getRingtone(applicationContext, soundUri)
                            r.play()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    if (prefs!!.getBoolean("pref_switch_notification_vibrate", false)) {
                        // The service is looked up again for each event and kept in the field.
                        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                        vibrator?.run {
                            if (hasVibrator()) {
                                // API 26 and later uses a 500 ms one-shot VibrationEffect at
                                // default amplitude; older releases use the deprecated
                                // duration-only overload.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    val vibe = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
                                    vibrator?.vibrate(vibe)
                                } else {
                                    @Suppress("DEPRECATION")
                                    vibrator?.vibrate(500)
                                }
                            }
                        }
                    }
                    // While the lock screen is showing, no Flashbar appears, but sound and
                    // vibration have already played.
                    if (navController.currentDestination!!.id != R.id.lockScreenFragment){
                        val fb = Flashbar.Builder(activity)
                                .gravity(Flashbar.Gravity.BOTTOM)
                                .barDismissListener(object : Flashbar.OnBarDismissListener{
                                    override fun onDismissing(bar: Flashbar, isSwiping: Boolean) {
                                    }

                                    override fun onDismissProgress(bar: Flashbar, progress: Float) {
                                    }

                                    override fun onDismissed(bar: Flashbar, event: Flashbar.DismissEvent) {
                                    }
                                })
                                .duration(5_000L)
                                .enableSwipeToDismiss()
                                .castShadow(true, 4)
                                .title("Incoming Event")
                                .message(body)
                                .backgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                                .build()
                        fb.show()
                        // Each shown bar is appended and held in this list for the life of the
                        // activity.
                        flashbars.add(fb)
                    }
                }
            }
        }
    }

    /**
     * Called through DeviceDataListener, possibly off the main thread; posting through the handler
     * moves all UI work onto the main thread. The numeric code becomes the event type.
     */
    override fun postEvent(device: device, payload: JSONObject, type: String, code: Int) {
        val msg = handler.obtainMessage()
        msg.obj = EventMessage().also {
            it.device = device
            it.payload = payload
            it.type = code
        }
        handler.sendMessage(msg)
    }


    var flashbars = ArrayList<Flashbar>()

    @JvmField
    var lifecycleListeners = ArrayList<LifecycleListener>()
    @JvmField
    var activeActivities = ArrayList<DeviceDataListener>()

    /**
     * Pushes the PIN screen in AUTH mode, but never from the splash screen and only when the
     * security switch is on. The drawer is closed first so it is not left open behind the PIN
     * screen.
     */
    fun showLockScreen(){
        if (navController.currentDestination!!.id != R.id.splashFragment) {
            if (prefs!!.getBoolean("pref_switch_security", false)) {
                val bundle = Bundle().apply {
                    putString("action", "AUTH")
                    putString("header", getString(R.string.dialog_security_pin_message))
                    putString("description", getString(R.string.dialog_security_pin_set_description))
                    putBoolean("lockback", true)
                }
                drawerLayout.closeDrawers()
                val prevDestinationId = navController.currentDestination!!.id
                navController.navigate(R.id.lockScreenFragment, bundle, null)
            }
        }
    }

    /**
     * The URI's string form is used as a route key; strings that match no branch are ignored.
     */
    override fun onFinished(uri: Uri) {
        uri.toString().run {
            when (this){
                "register_to_home" -> navController.navigateUp()
                "fragment_register" -> navController.navigate(R.id.action_loginFragment_to_registerFragment)
                "fragment_forgot_password" -> navController.navigate(R.id.action_loginFragment_to_forgotPasswordFragment)
                "homescreen" -> {
                    // With a live session, initialization starts, the device list becomes the base
                    // screen and the lock screen is pushed on top of it. homeReached lets onResume
                    // replay this route if the splash screen is shown again later.
                    if (app.session.isLoggedIn()){
                        initialize()
                        navController.navigate(R.id.action_splashFragment_to_devicesFragment)
                        showLockScreen()
                        MainApplication.instance.homeReached = true
                    } else{
                        // Without a session, the splash screen leads to the login screen instead.
                        navController.navigate(R.id.action_splashFragment_to_loginFragment)
                    }
                }
                "login_to_home" -> {
                    this@MainActivity.initialize()
                    // The soft keyboard from the login form is hidden before leaving the screen;
                    // if nothing has focus, this step is skipped.
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    this@MainActivity.currentFocus?.let { focus ->
                        imm.hideSoftInputFromWindow(focus.windowToken, 0)
                    }
                    navController.navigate(R.id.action_loginFragment_to_devicesFragment)
                }
            }
        }
    }

    /**
     * Both paths end in initListener.onInitialized. The first call runs InitTask on the shared
     * thread pool, and later calls report success at once without running the task again.
     */
    fun initialize() {
        MainApplication.instance.run {
            if (!initialized) {
                InitTask().apply {
                    callback = InitCallback(this@run, initListener)
                }.run {
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            } else {
                initListener.onInitialized(true)
            }
        }
    }

    /**
     * The success flag is not read. On every call the Firebase instance ID is fetched, its token
     * is sent to the server, and session sync starts. If the fetch fails, nothing further happens,
     * and session sync is not started from here.
     */
    var initListener: MainApplication.InitListener = object : MainApplication.InitListener{
        override fun onInitialized(success: Boolean) {
            FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult>{
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (!task.isSuccessful) {
                        task.exception
                        return
                    }
                    // Get new Instance ID token
                    val token = task.result!!.token
                    MainApplication.instance.run {
                        session.getToken()
                        if (token != null) {
                            // tokenRegistered is set before the server answers, which makes
                            // onStart start its periodic token refresh.
                            tokenRegistered = true
                            apiClient.setFcmToken(token, TokenUpdateListener(this), TokenUpdateErrorListener(this))
                        }
                    }
                    MainApplication.instance.startSessionSync()
                }
            })
        }
    }

    override fun refresh() {
        lifecycleListeners.run {
            forEach {
                it.onRefresh()
            }
        }
    }

    override fun reset() {
        lifecycleListeners.run {
            forEach {
                it.onReset()
            }
        }
    }
    /**
     * lockRequired is cleared before listeners run, so onResume will not push the lock screen
     * again after a successful unlock.
     */
    override fun unlock(){
        MainApplication.instance.lockRequired = false
        lifecycleListeners.run {
            forEach {
                it.onUnlock()
            }
        }
    }


    override fun lock(){
        lifecycleListeners.run {
            forEach {
                it.onLock()
            }
        }
    }

    /**
     * Formats with two decimals in the default locale; for example, 12.5 shows as "12.50".
     */
    fun showBalance(credits:Float){
        creditView?.run{
            text = String.format("%.2f",credits)
        }
    }
    fun showUserName(username: String){
        userView?.run{
            text = username
        }
    }

    /**
     * Builds an up configuration from the whole graph with the drawer attached, then returns
     * whether NavigationUI was able to move up.
     */
    override fun handleBackNavigation(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        val appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
                .setDrawerLayout(drawerLayout).build()
        return NavigationUI.navigateUp(navController, appBarConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // VM creation
        val smv = ViewModelProvider(this).get(SMV::class.java)
        // The list contents are ignored; any non-null value only triggers a reload of the username
        // from the session.
        smv.users.observe(this, Observer {
            it?.let{
                MainApplication.instance.run {
                    mainActivity?.showUserName(session.getUsername())
                }
            }
        })
        // Setting an empty list makes the observer fire once the activity is started.
        smv.users.value = ArrayList<String>()

        // The application's activity reference is set early so callbacks during setup can reach
        // it, and again at the end of onCreate.
        MainApplication.instance.mainActivity = this
        app = applicationContext as MainApplication
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        prefs = MainApplication.instance.preferences

        setContentView(R.layout.activity_main)
        // Toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
        // Drawer
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout).apply {
            // Swiping cannot open the drawer; it opens only through the toolbar home button in
            // onOptionsItemSelected.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        navigationView = findViewById(R.id.nav_view)
        navHeader = navigationView.getHeaderView(0)
        creditView = navHeader!!.findViewById<TextView>(R.id.textCreditValue)
        userView = navHeader!!.findViewById<TextView>(R.id.textUser)
        // Navigation
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        navController.setGraph(R.navigation.nav_graph,null)
        // On each destination change, the title comes from the destination label, the navigation
        // icon is reset, every drawer item is unchecked, and the settings item is checked again
        // only on the settings screen.
        navController.addOnDestinationChangedListener(NavController.OnDestinationChangedListener{ controller, destination, arguments ->
            actionBar.title = destination.label
            toolbar!!.setNavigationIcon(R.drawable.ic_settings)
            var i = 0
            while (i < navigationView.menu.size()){
                navigationView.menu.getItem(i).isChecked = false
                i++
            }
            if (destination.id == R.id.mainSettingsFragment) {
                navigationView.menu.findItem(R.id.nav_settings).apply {
                    if (!isChecked)
                        isChecked = true
                }
            }
        })
        // Login, splash and device list count as top-level screens, so the toolbar shows no up
        // arrow on them.
        val appBarConfiguration = AppBarConfiguration.Builder(
                R.id.loginFragment, R.id.splashFragment ,R.id.devicesFragment
        ).setDrawerLayout(drawerLayout).build()
        toolbar!!.setupWithNavController(navController, appBarConfiguration)
        // On a fresh launch, the graph's start destination is popped inclusive and replaced by the
        // splash screen, so Back cannot return to it, and the PIN is required.
        if (savedInstanceState == null){
            val currentDestinationId = navController.currentDestination!!.id
            val options = NavOptions.Builder().setPopUpTo(currentDestinationId, true).build()
            navController.navigate(R.id.splashFragment, null, options)
            stateRestored = false
            MainApplication.instance.lockRequired = true
        } else {
            // On recreation, the restored back stack is kept and no PIN is asked for at this
            // point.
            stateRestored = true
            MainApplication.instance.lockRequired = false
            val navigatorName = navController.currentDestination!!.navigatorName
        }
        // Drawer behavior management
        navigationView.setNavigationItemSelectedListener { item ->
            val homeId = R.id.devicesFragment
            val id = item.itemId
            item.isChecked = true
            when (id){
                R.id.nav_devices -> {
                    if (navController.currentDestination!!.id == R.id.mainSettingsFragment){
                        navController.navigateUp()
                    } else {
                        navController.navigate(R.id.devicesFragment)
                    }
                    true
                }
                R.id.nav_settings -> {
                    navController.navigate(R.id.mainSettingsFragment)
                    true
                }
                R.id.nav_about -> {
                    navController.navigate(R.id.aboutFragment)
                    true
                }
                R.id.nav_profile -> {
                    navController.navigate(R.id.profileFragment)
                    true
                }
                R.id.nav_logout -> {
                    // Logout resets lastTokenSync to 0, so the 900-second check in onStart passes
                    // at once. It also clears local data and the session, and then shows login
                    // with the device list and everything above it popped.
                    MainApplication.instance.lockRequired = true // <--- Lock the screen
                    MainApplication.instance.lastTokenSync = 0
                    MainApplication.instance.database.deleteAll()
                    app.session.logout()
                    val options = NavOptions.Builder().setPopUpTo(homeId, true).build()
                    navController.navigate(R.id.loginFragment,null, options)
                    true
                }
                else -> {
                    // Unhandled items are unchecked, and false tells the NavigationView not to
                    // select them.
                    item.isChecked = false
                    false
                }
            }
        }

        MainApplication.instance.mainActivity = this
    }

    override fun onDestroy() {
        // The application's reference is cleared before destruction so it does not hold a dead
        // activity.
        MainApplication.instance.mainActivity = null
        super.onDestroy()
    }

    /**
     * Back closes an open drawer first. On the splash screen, Back is ignored until
     * SplashFragment.agreementShown is true.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START)
        else{
            if (navController.currentDestination!!.id != R.id.splashFragment || SplashFragment.agreementShown){
                super.onBackPressed()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        activeActivities.remove(this)
        MainApplication.instance.inForeground = false
    }

    override fun onResume() {
        super.onResume()
        val session = MainApplication.instance.session
        if (session != null && session.isLoggedIn()) {
            MainApplication.instance.run {
                mainActivity.showUserName(session.getUsername())
            }
            MainApplication.instance.run {
                mainActivity.showBalance(apiClient.currentUser.balance)
            }
        }
        activeActivities.add(this)
        MainApplication.instance.inForeground = true
        // Clears the notification posted with id 888, if one is showing, whenever the activity
        // comes to the front.
        notificationManager!!.cancel(888)
        // Outside the splash screen with a live session, the PIN screen is pushed when
        // lockRequired is set, unless it is already showing. When the app is back on the splash
        // screen after home was reached once, the homescreen route runs again.
        if (navController.currentDestination!!.id != R.id.splashFragment && MainApplication.instance.session.isLoggedIn()){
            if (MainApplication.instance.lockRequired && navController.currentDestination!!.id != R.id.lockScreenFragment) {
                showLockScreen()
            }
        } else{
            if (navController.currentDestination!!.id == R.id.splashFragment && MainApplication.instance.homeReached) {
                onFinished(Uri.parse("homescreen"))
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        stateRestored = false
        // Refills the drawer header, because restored views do not get balance or username from
        // the server data.
        showBalance(MainApplication.instance.apiClient.currentUser.balance)
        showUserName(MainApplication.instance.session.getUsername())
    }


    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current destination's label under "label"; the !! fails if no destination is
        // set.
        outState.putString("label",navController.currentDestination!!.label.toString())
    }

    override fun onStart() {
        super.onStart()
        val pin = MainApplication.instance
        // Recreation skips the PIN, and any other start requires it. See stateRestored.
        pin.lockRequired = !stateRestored
        pin.startSessionSync()
        MainApplication.instance.run {
            // Resends the stored token at most once per 900 seconds. For example, at now = 10,000
            // s and lastTokenSync = 9,000 s, the difference is 1,000, which is at least 900, so a
            // non-empty token is sent again.
            if (tokenRegistered && ((System.currentTimeMillis() / 1000L) - MainApplication.instance.lastTokenSync >= 900L)) {
                MainApplication.instance.session.getFcmToken()?.let{ token ->
                    if (token.isNotEmpty()) {
                        MainApplication.instance.apiClient.setFcmToken(token, TokenRefreshListener(this), TokenRefreshErrorListener(this))
                    }
                }
            }
        }
    }

    override fun onStop() {
        val application = MainApplication.instance
        // Pending session-sync work tagged "SYNC_SESSION" is cancelled while the activity is not
        // visible, and the reference is cleared so the null check reflects that.
        if (application.syncWork != null) {
            WorkManager.getInstance(application).cancelAllWorkByTag("SYNC_SESSION")
            application.syncWork = null
        }
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home button opens the drawer even though the drawer is locked closed for
            // swipes.
            android.R.id.home -> {
                drawerLayout.openDrawer(Gravity.START)
                true
            }
            else -> false
        }
    }

    /**
     * Implemented by objects in lifecycleListeners; each method matches the activity callback of
     * the same action.
     */
    interface LifecycleListener{
        fun onUnlock()
        fun onLock()
        fun onRefresh()
        fun onReset()
    }
}
