/*
 * Asks for an email address and requests a sign-in link for it. Input from the button click or the
 * keyboard's Done action is validated, then sendLink runs the repository call on the IO dispatcher
 * while the LogoSpinningWheel overlay covers the form. On success a non-cancelable dialog names
 * the church and the address, and its button sends back to the owner twice. On failure the overlay
 * stops and a snackbar shows the returned message or a generic connection error. The binding and
 * spinner exist only between onCreateView and onDestroyView, which cancels the pending job.
 */
package com.vallenor.library.features.thub.identity

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import arrow.core.Either

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentMagicLinkSendEmailBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubRepository
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.Utils
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MagicLinkSendEmailFragment : AbstractFragment<AbstractArea?, ChurchActivity>(), TextView.OnEditorActionListener {


  private var _binding: FragmentMagicLinkSendEmailBinding? = null

  /**
   * Throws if read before onCreateView or after onDestroyView.
   */
  private val binding get() = _binding!!


  private var _spinner: LogoSpinningWheel? = null
  private val spinner: LogoSpinningWheel get() = _spinner!!

  private var sendJob: Job? = null

  /**
   * Applies the church theme color to the button, logo, spinner ring and texts; a null church
   * leaves the current look, and the view must already exist.
   */
  override fun onChurchChanged(newChurch: Church?) {
    super.onChurchChanged(newChurch)
    if(newChurch !=null) {
      binding.sendLinkButton!!.setBackgroundColor(newChurch.themeColor)
      binding.logo!!.setColorFilter(newChurch.themeColor)
      spinner.setChurch(newChurch)
      themeHelper.setChurchThemeColor(binding.title!!,binding.detail!!)
    }
  }

  /**
   * A blank input gets the required-field error and a malformed address gets the validation error;
   * only a valid address hides the keyboard, disables the button and sends.
   */
  private fun doSendLink(){
    val s = binding.email!!.editText!!.text.toString()
    if(s.isBlank()){
      binding.email!!.error = getString(R.string.activity_thub_signup_error_required_field)
    } else if(Utils.isEmailValid(s)) {
      DeviceUtil.hideSoftKeyboard(binding.email!!.editText, owner)
      binding.email!!.clearFocus()
      binding.sendLinkButton.isClickable = false
      sendLink(s)
    } else {
      binding.email!!.error  = getString(R.string.email_validation_error)
    }
  }

  private fun sendLink(email: String) {
    // Uses a fresh scope not tied to the fragment. The job is cancelled in onDestroyView, so
    // binding and spinner are not reached after the view is gone.
    sendJob = CoroutineScope(Dispatchers.Main).launch {
      startWaitAnimation()

      // Set inside the IO block and read back on Main once withContext returns.
      var successfulResponse = false;
      var errorMessage: String? = null
      // NonCancellable lets the request finish even after cancellation; withContext then throws on
      // return to the cancelled job, so the UI code below is skipped.
      withContext(Dispatchers.IO + NonCancellable) {
        try {
          val result = THubRepository.sendEmailChallenge(email);
          when (result) {
            is Either.Right -> {
              val authLogin = result.value;
              successfulResponse = true;
            }
            is Either.Left -> {
              val error = result.value;
              errorMessage = error.message;
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // Right shows the dialog; Left with a blank or null message gets the generic snackbar; Left
      // with text shows that text.
      if(successfulResponse) {
        (owner as ChurchActivity).showDialog(
          MaterialAlertDialogBuilder(requireContext())
            .setTitle(church!!.name)
            .setMessage(getString(R.string.magic_link_success_alert_message, email))
            .setNeutralButton(R.string.activity_magic_link_callback_authenticating_dialog_ok_button) {_,_ ->
              stopWaitAnimation()
              // The overlay is stopped before back is dispatched twice to the owner.
              owner?.onBackPressed()
              owner?.onBackPressed()

            }
        ).setCancelable(false)
      } else if(errorMessage.isNullOrBlank()) {
        stopWaitAnimation()
          (owner as ChurchActivity).showErrorSnackbar(binding!!.root, "Error", "Connection Error")

      } else {
        stopWaitAnimation()
        (owner as ChurchActivity).showErrorSnackbar(binding!!.root, "Error", errorMessage)
      }
    }
  }

  /**
   * The field and button lose focus and clickability so no second request can start during the
   * wait.
   */
  private fun startWaitAnimation(){
    binding!!.email.clearFocus();
    binding!!.email.setFocusable(false);
    binding!!.email.setClickable(false);
    binding!!.sendLinkButton.clearFocus();
    binding!!.sendLinkButton.setFocusable(false);
    binding!!.sendLinkButton.setClickable(false);
    spinner.start();
  }

  private fun stopWaitAnimation(){
    spinner.stop();
  }




  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FragmentMagicLinkSendEmailBinding.inflate(inflater, container, false)
    binding.toolbar.title = null
    binding.toolbar.navigationIcon = null
    binding.toolbar.inflateMenu(R.menu.menu_user_login)
    binding.toolbar.setOnMenuItemClickListener {
      DeviceUtil.hideSoftKeyboard(activity)
      (owner as ChurchActivity?)!!.closeUserBottomSheet()
      true
    }
    binding.emailText.setOnEditorActionListener(this);
    binding.sendLinkButton.setOnEditorActionListener(this)

    // Default title and no blur container, so start blurs a capture of the owner's root layout
    // into the overlay.
    _spinner = LogoSpinningWheel(this, binding!!.waitSpinnerLayout!!)
    binding.emailText.addTextChangedListener(ClearErrorTextWatcher(binding!!.email))
    binding!!.email!!.requestFocus()
    binding.sendLinkButton.setOnClickListener { v: View? -> doSendLink() }
    binding.sendLinkButton.setClickable(true);
    return binding.root
  }

  /**
   * The job is cancelled before the binding is cleared, so the coroutine cannot resume into a null
   * binding.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    sendJob?.cancel()
    sendJob = null
    _binding = null
    _spinner = null
  }

  /**
   * Done on the email field runs the same checks as doSendLink, which re-reads and re-validates
   * the text; the action is consumed for that field even when the input is invalid.
   */
  override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      when (v.id) {
        R.id.email_text -> {
          val user = binding.emailText.text.toString()
          if (user.isBlank()) {
            binding.email!!.error = getString(R.string.activity_thub_signup_error_required_field)
          } else if(Utils.isEmailValid(user)) {
            doSendLink()
          } else {
            binding.email!!.error = getString(R.string.email_validation_error)
          }
          return true
        }
      }
    }
    return false
  }

  override fun onPause() {
    // Reads spinner, so this relies on the view still existing when the fragment pauses.
    spinner.stop()
    super.onPause()
  }

  companion object {
    private val DEBUG = false
    private val TAG = MagicLinkSendEmailFragment::class.java.simpleName

    /**
     * Args may be null, which leaves the fragment with no arguments.
     */
    fun newInstance(args : Bundle? = null): MagicLinkSendEmailFragment {
      val result = MagicLinkSendEmailFragment()
      result.arguments = args
      return result
    }
  }

}
