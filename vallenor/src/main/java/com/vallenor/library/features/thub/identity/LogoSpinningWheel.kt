/*
 * Shows a wait overlay: a circular progress ring drawn as the background of a round logo image,
 * with a title and a blurred backdrop. The init block sets the ring's default two colors, its
 * stroke width and the hidden state, then applies the title; setChurch recolors the ring and loads
 * the logo. start shows the overlay and, only when the fragment has an owner, blurs either the
 * given container or a capture of the owner's root layout; stop hides the overlay and removes the
 * blur from a given container.
 */
package com.vallenor.library.features.thub.identity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.vallenor.library.R
import com.vallenor.library.databinding.IncludeWaitSpinnerWithLogoBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.ThemeHelper

import jp.wasabeef.blurry.Blurry

class LogoSpinningWheel(val fragment: AbstractFragment<*, *>, val binding: IncludeWaitSpinnerWithLogoBinding, @StringRes var titleRes: Int, val blur: ViewGroup? = null) {
  private val spinner: ViewGroup = binding.root
  private val spinnerImage:ImageView = binding.logoWaitSpinnerImage
  private val cpd: CircularProgressDrawable = CircularProgressDrawable(fragment.requireContext())

  constructor(fragment: AbstractFragment<*,*>, binding: IncludeWaitSpinnerWithLogoBinding, blur: ViewGroup? = null):this(fragment,binding, R.string.activity_user_signin_loading_spinner_message, blur)

  /**
   * The initializer stores the value without running this setter; the init block's assignment is
   * what first writes the text.
   */
  var title: Int = titleRes
    set(titleRes) {
      field = titleRes
      binding.logoWaitSpinnerText.setText(fragment.getString(titleRes))
    }

  fun setChurch(church: Church) {
    cpd.setColorSchemeColors(church.themeColor)
    Glide
      .with(fragment)
      .load(church.logoURL)
      .circleCrop()
      .into(spinnerImage)
  }

  fun start() {
    cpd.start()
    spinner.visibility = View.VISIBLE
    fragment.owner?.let {

      val blurringView = Blurry
        .with(it)
        .radius(10)
        .sampling(2)
        .color(Color.argb(0xA6, 0x55, 0x55, 0x55))
        .animate(200)

      // When a container is given, the blur is drawn onto it and the overlay's own blur view is
      // hidden; otherwise a snapshot of the owner's root layout is blurred into that view.
      if(blur!=null) {
        binding.blur.visibility = View.GONE
        blurringView.async().onto(blur)
      } else {
        binding.blur.visibility = View.VISIBLE
        it.rootLayout?.let{ root ->
          blurringView.capture(root)
            .into(binding.blur)
        }
      }
    }
  }

  fun stop() {
    spinner.visibility = View.GONE
    cpd.stop()
    blur?.let {  Blurry.delete(blur) }
  }

  /**
   * Halts only the ring animation and leaves the overlay visible, unlike stop.
   */
  fun stopSpinning() {
    cpd.stop()
  }

  init {
    cpd.setColorSchemeColors(fragment.resources.getColor(R.color.cyvaroTHubPrimary), fragment.resources.getColor(R.color.cyvaroTHubSecondary))
    cpd.strokeWidth = ThemeHelper.dipToPixels(4f)
    spinnerImage.background = cpd
    spinner.visibility = View.GONE
    // Runs the title setter so the text view shows the string before the first start.
    title = titleRes
  }


  companion object{
    private val DEBUG = false
    private val TAG = LogoSpinningWheel::class.java.simpleName
  }

}
