package com.fenletec.parent.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.fenletec.parent.databinding.ActivityPairingBinding
import com.fenletec.parent.sync.ParentSync
import com.fenletec.shared.net.Servers
import com.fenletec.shared.net.SyncClient
import com.fenletec.shared.wire.ChildPairingPayload
import com.fenletec.shared.wire.PairingPayload
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * QR-first pairing — scan or show, no copy-paste, no typing.
 *
 * Two doors:
 *
 *  - **Scan a child's code**: the child shows a pairing code and we read it
 *    with the camera. Launched with a target child id when one is passed in
 *    [EXTRA_CHILD_ID], without one otherwise.
 *  - **Show a new code** (legacy door): create a brand-new mailbox channel
 *    here and show it as a [PairingPayload] for a child device to scan.
 */
class PairingActivity : AppCompatActivity() {

  private lateinit var binding: ActivityPairingBinding
  /**
   * One background thread, so claims, channel creation and poll requests run one at a time, in
   * submission order, off the main thread.
   */
  private val io: ExecutorService = Executors.newSingleThreadExecutor()
  private val main = Handler(Looper.getMainLooper())

  /**
   * Main-thread flag for the poll loop. Cleared in onDestroy so queued poll ticks stop, and
   * checked in startPolling so only one loop runs.
   */
  private var polling = false

  /** The child being paired, forwarded from the launching intent. Null when
   * none was given. */
  private var targetChildId: String? = null

  /**
   * Registered as a property so it exists before the activity starts, which the result API
   * requires.
   */
  private val scanner = registerForActivityResult(ScanContract()) { result ->
    val contents = result.contents
    // Contents are null when the scanner is backed out of without a read.
    if (contents == null) {
      binding.status.text = "Scan cancelled."
    } else {
      onScanned(contents)
    }
  }

  private val cameraPermission =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
      if (granted) {
        startScan()
      } else {
        binding.status.text = "Pairing needs the camera to read the code on the child's phone."
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityPairingBinding.inflate(layoutInflater)
    setContentView(binding.root)
    ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
      val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
      insets
    }

    targetChildId = intent.getStringExtra(EXTRA_CHILD_ID)
    // Default to the configured server, falling back to the default one.
    binding.serverUrl.setText(ParentSync.channel(this).baseUrl ?: DEFAULT_URL)
    // The server address field belongs to the show-your-own-code door; keep it hidden.
    binding.serverUrlBox.visibility = android.view.View.GONE
    // The button opens the scanner rather than creating a channel.
    binding.createButton.setOnClickListener { launchScanner() }
  }

  // ---------------------------------------------------------------------
  // Scan a child's code.
  // ---------------------------------------------------------------------

  /** Gates the camera behind its runtime grant, then scans. */
  private fun launchScanner() {
    // Ask only when the grant is missing. The permission callback then starts the scan itself.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
      PackageManager.PERMISSION_GRANTED
    ) startScan()
    else cameraPermission.launch(Manifest.permission.CAMERA)
  }

  /** ZXing's embedded scanner: it brings its own capture activity and fallback
   * camera handling, so decoding needs no CameraX/ML-Kit dependency chain. */
  private fun startScan() {
    scanner.launch(
      ScanOptions()
        .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
        .setPrompt("Point at the code on the child's phone")
        .setBeepEnabled(false)
        .setOrientationLocked(false),
    )
  }

  private fun onScanned(contents: String) {
    // Null means the text is not a child pairing payload.
    val claim = ChildPairingPayload.decode(contents)
    if (claim == null) {
      // Say which mistake this is: a likely one at this step is scanning a
      // code made by this app instead of the child's.
      val hint = if (ChildPairingPayload.looksLikeParentCode(contents)) {
        "That is a code from this app. Scan the one showing on the child's " +
          "phone instead."
      } else {
        "That does not look like a Paired Parent setup code."
      }
      MaterialAlertDialogBuilder(this)
        .setTitle("Not a setup code")
        .setMessage(hint)
        .setPositiveButton("OK", null)
        .show()
      return
    }
    // The payload decoded but failed its own checks. Its reason is logged and shown as given.
    claim.rejectReason()?.let { reason ->
      Log.w("PPPairing", "refused a scanned code: $reason")
      MaterialAlertDialogBuilder(this)
        .setTitle("This code was refused")
        .setMessage(reason)
        .setPositiveButton("OK", null)
        .show()
      return
    }
    // Confirm before claiming, showing the server the payload talks to.
    MaterialAlertDialogBuilder(this)
      .setTitle("Pair with this phone?")
      .setMessage(
        "This will connect you to the child phone showing that code.\n\n" +
          "Server: ${claim.host ?: claim.baseUrl}",
      )
      .setNegativeButton("Cancel", null)
      .setPositiveButton("Pair") { _, _ -> doClaim(claim) }
      .show()
  }

  private fun doClaim(claim: ChildPairingPayload) {
    // Disabled so a second tap can't queue a second claim while one is running. Only failure
    // re-enables it.
    binding.createButton.isEnabled = false
    binding.status.text = "Pairing..."
    io.execute {
      // Anything thrown becomes a failed result instead of escaping on the io thread.
      val result = runCatching { ParentSync.claimChild(this, claim, targetChildId) }
      // Views, toasts and finish() are touched only back on the main thread.
      main.post {
        result.onSuccess {
          Toast.makeText(this, "Paired with the child phone", Toast.LENGTH_LONG).show()
          finish()
        }
        // On failure re-arm the button and say what happened.
        result.onFailure { e ->
          // A screen left while the claim ran has no window to show the dialog on.
          if (isDestroyed) return@onFailure
          binding.createButton.isEnabled = true
          binding.status.text = "Pairing failed."
          MaterialAlertDialogBuilder(this)
            .setTitle("Pairing failed")
            .setMessage(
              "${e.javaClass.simpleName}: ${e.message}\n\n" +
                "Server: ${claim.baseUrl}",
            )
            .setPositiveButton("OK", null)
            .show()
        }
      }
    }
  }

  override fun onDestroy() {
    // Poll ticks already posted see false and return without another request.
    polling = false
    // Work already queued still runs; the worker thread ends once it is done.
    io.shutdown()
    super.onDestroy()
  }

  // ---------------------------------------------------------------------
  // Show your own code — the legacy door.
  // ---------------------------------------------------------------------

  private fun createChannel() {
    val url = (binding.serverUrl.text?.toString()?.trim() ?: "").trimEnd('/')
    if (url.isEmpty()) {
      Toast.makeText(this, "Enter the sync server address", Toast.LENGTH_SHORT).show()
      return
    }
    binding.createButton.isEnabled = false
    binding.status.text = "Contacting $url…"
    io.execute {
      runCatching {
        // check() throws with this message, so an unhealthy server shows "no response from …" in
        // the status.
        check(SyncClient(url).health()) { "no response from $url" }
        ParentSync.createChannel(this, url)
      }.also { result ->
        main.post {
          result.onSuccess { payload -> showQr(payload) }
          result.onFailure { e ->
            binding.createButton.isEnabled = true
            binding.status.text = "Couldn't reach the sync server: ${e.message}"
          }
        }
      }
    }
  }

  private fun showQr(payload: PairingPayload) {
    val qr = qrBitmap(payload.encode())
    binding.qr.setImageBitmap(qr)
    binding.qr.visibility = android.view.View.VISIBLE
    binding.status.text =
      "Scan this in the app on your child's phone:\nParent controls → Scan pairing code"
    startPolling()
  }

  private fun startPolling() {
    // A second call while a loop runs would start a parallel loop.
    if (polling) return
    polling = true
    val poll = object : Runnable {
      override fun run() {
        // The flag is read here before the request is queued and again after the reply, since the
        // activity may be destroyed in between.
        if (!polling) return
        io.execute {
          // A transient network error must not stop polling (or crash): treat
          // anything thrown as "not yet" and keep polling.
          val paired = runCatching { ParentSync.awaitChild(this@PairingActivity) }
            .getOrDefault(false)
          main.post {
            if (!polling) return@post
            if (paired) {
              polling = false
              Toast.makeText(this@PairingActivity, "Paired with child device", Toast.LENGTH_LONG)
                .show()
              finish()
            } else {
              // `this` is the Runnable, so the next tick is scheduled only after the previous
              // reply. Requests never overlap and ticks are 2 s after each answer.
              main.postDelayed(this, POLL_MS)
            }
          }
        }
      }
    }
    // The first request goes out one interval after the code is shown.
    main.postDelayed(poll, POLL_MS)
  }

  private fun qrBitmap(text: String, size: Int = 900): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    // RGB_565 uses two bytes per pixel and needs no alpha for black and white: 900 × 900 × 2 =
    // 1,620,000 bytes.
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    for (x in 0 until size) for (y in 0 until size) {
      bmp.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    }
    return bmp
  }

  companion object {
    private const val POLL_MS = 2000L
    private const val DEFAULT_URL = Servers.DEFAULT_BASE_URL

    /**
     * Extra carrying the child id to pair, forwarded to [ParentSync.claimChild].
     */
    const val EXTRA_CHILD_ID = "com.fenletec.parent.PAIR_CHILD_ID"
  }
}
