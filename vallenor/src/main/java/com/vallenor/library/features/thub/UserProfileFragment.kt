/*
 * Builds the user profile screen. When the church changes, it looks up the alert, my-details and
 * giving-history areas, then shows, hides or wires the toolbar alerts badge and the profile
 * buttons to match. Giving history arrives through a FeedAreaViewModel, and its most recent entry
 * fills the quick-give button with an amount, a payment label and a fund. The unread alert count
 * turns the badge on and off. onCreateView must run before onChurchChanged, because every binding
 * access throws while _binding is null.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.area.GivingHistoryArea
import com.vallenor.library.area.UserDetailsArea
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentUserProfileBinding
import com.vallenor.library.model.Church
import com.vallenor.library.viewmodel.FeedAreaViewModel
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class UserProfileFragment : AbstractUserDetailsFragment<UserProfileArea>() {
    private var _binding: FragmentUserProfileBinding? = null

    /**
     * Non-null view of _binding. It throws if read before onCreateView assigns it.
     */
    private val binding get() = _binding!!

    private var alertsArea: AlertsArea? = null
    private var userDetailsArea: UserDetailsArea? = null
    private var givingHistoryArea: GivingHistoryArea? = null
    /**
     * Stays null until onGivingHistoryAreaChange runs. onClick passes it to goUrl unchanged.
     */
    private var quickGiveURl: String? = null
    /**
     * Assigned only when the church has an alerts area. The unread-alerts observer is registered
     * in that same case, so its !! relies on this order.
     */
    private var badgeView: View? = null

    companion object {

        private val TAG = UserProfileFragment::class.java.simpleName
        private const val DEBUG = false

        @JvmStatic
        fun newInstance(args: Bundle?) = UserProfileFragment().apply {
            arguments = args
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)

        if (newChurch != null) {
            // Each lookup may come back null, and the nullable casts keep that null. The null
            // checks below decide which parts of the screen appear.
            alertsArea = newChurch.getAreaByType("alert") as AlertsArea?
            userDetailsArea = newChurch.getAreaByType("my-details") as UserDetailsArea?
            givingHistoryArea = newChurch.getAreaByType("giving-history") as GivingHistoryArea?

            if (alertsArea!=null) {
                binding.toolbar.inflateMenu(R.menu.menu_user_profile)

                val menuAlerts = binding.toolbar.menu.findItem(R.id.menu_alerts)
                val actionView = menuAlerts.actionView as ViewGroup

                badgeView = actionView.findViewById(R.id.menu_alerts_badge)
                // The badge starts hidden, and onUnreadAlertsChange shows it once the count is
                // above zero.
                badgeView!!.visibility = View.GONE

                menuAlerts.actionView?.setOnClickListener {
                    (owner as ChurchActivity)
                        .closeUserBottomSheetAndOpenArea(alertsArea)
                }
            }

            if (userDetailsArea!=null) {
                // The fragment itself handles the click in onClick. The listener is attached only
                // when the area exists, which is what makes the !! there hold.
                binding.myDetailsButton.setOnClickListener(this@UserProfileFragment)
            } else {
                binding.myDetailsButton.visibility = View.GONE
            }

            if (givingHistoryArea!=null) {
                binding.givingHistoryButton.visibility = View.VISIBLE
                binding.givingHistoryButton.setOnClickListener(this@UserProfileFragment)
                // The provider is scoped to this fragment, so repeated church changes reuse the
                // same FeedAreaViewModel.
                val viewModel = ViewModelProvider(this, ).get(FeedAreaViewModel::class.java)
                viewModel.selectArea(newChurch, givingHistoryArea!!.id)
                // area is exposed as a general LiveData. The cast assumes that selecting the
                // giving-history id yields a GivingHistoryArea.
                @Suppress("UNCHECKED_CAST")
                (viewModel.area as LiveData<GivingHistoryArea>).observe(
                    viewLifecycleOwner,
                    onGivingHistoryAreaChange
                )
            } else {
                // Without giving history there is no quick-give URL, so both giving buttons are
                // hidden.
                binding.quickGiveButton.visibility = View.GONE
                binding.givingHistoryButton.visibility = View.GONE
            }

            // The help button appears only when the church has a non-blank email, which onClick
            // later sends to.
            if (newChurch.email.isNullOrBlank()) {
                binding.helpSupportButton.visibility = View.GONE
            } else {
                binding.helpSupportButton.setOnClickListener(this@UserProfileFragment)
            }

            if (alertsArea!=null) {
                (libApplication!!.unreadAlertsViewModel).unreadAlerts.observe(
                    viewLifecycleOwner,
                    onUnreadAlertsChange
                )
                // Entries are loaded only if the area has not loaded them yet. The unread count
                // above feeds the badge.
                if (!alertsArea!!.isLoaded) {
                    alertsArea!!.loadEntriesAsync()
                }
            }
        }
    }

    /**
     * Number.toInt drives the badge. For example, 3 gives VISIBLE and 0 gives GONE.
     */
    private val onUnreadAlertsChange =Observer<Number> { unreadAlerts ->
        badgeView!!.visibility = if (unreadAlerts.toInt()>0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * A null quick-give URL hides the whole button. Otherwise the button is shown, and only the
     * first history entry is used to fill it.
     */
    private val onGivingHistoryAreaChange = Observer<GivingHistoryArea> { area ->
        quickGiveURl = area.quickGiveUrl
        if (quickGiveURl != null) {
            binding.quickGiveButton.visibility = View.VISIBLE
            if (area.entriesCount > 0) {
                val item = area.entries[0] as GivingHistoryItem
                val numberFormat = NumberFormat.getCurrencyInstance()
                try {
                    // Currency.getInstance throws for an unknown code. The catch logs it, and the
                    // formatter keeps its default-locale currency.
                    numberFormat.currency = Currency.getInstance(item.currency.uppercase(Locale.getDefault()))
                } catch (e: Exception) {
                    Log.w(TAG, "Currency not found! ID: " + item.id + ", CURRENCY " + item.currency)
                }
                // BRAND/CARD4
                var brand = item.brand
                // A missing brand becomes empty. A brand longer than 15 characters keeps its first
                // 13 characters plus an HTML ellipsis entity, so a 20-character brand ends up as
                // 13 characters followed by "&#8230;". The hint texts use the untrimmed
                // item.brand.
                if (brand == null) {
                    brand = ""
                } else if (brand.length>15) {
                    brand = brand.substring(0, 13) + "&#8230;"
                }
                var visaText: String
                var hintText: String
                if (item.paymentType == "card") {
                    visaText = String.format("%1\$s *%2\$s", brand, item.card4)
                    hintText = String.format("%1\$s *%2\$s", item.brand, item.card4)
                } else if (item.paymentType == "bank") {
                    visaText = String.format("%1\$s *%2\$s", brand, item.card4)
                    hintText = String.format("%1\$s *%2\$s", item.brand, item.card4)
                } else {
                    // For any other payment type, %.5s cuts the type to five characters:
                    // paymentType "paypal" with brand "X" gives "paypa *X". The hint joins the
                    // full type and the trimmed brand with a slash.
                    visaText = String.format("%1\$.5s *%2\$s", item.paymentType, item.brand)
                    hintText = String.format("%1\$s / %2\$s", item.paymentType, brand)
                }
                // The first character is upper-cased and the rest lower-cased, so "VISA *4242"
                // becomes "Visa *4242". The string always contains " *", so substring(0, 1) has a
                // character to take.
                visaText = visaText.substring(0, 1).uppercase(Locale.getDefault()) +
                        visaText.substring(1).lowercase(Locale.getDefault())
                binding.quickGiveButtonVisa.text=visaText
                binding.quickGiveButtonVisa.hint=hintText

                // With no fund, the amount goes in the centered view alone. With a fund, the fund
                // and the amount are shown side by side and the centered view is hidden.
                if (item.fund.isNullOrBlank()) {
                    binding.quickGiveButtonAmountCentered.text=numberFormat.format(item.amount.toDouble())
                    binding.quickGiveButtonAmount.visibility= View.GONE
                    binding.quickGiveButtonFund.visibility= View.GONE
                    binding.quickGiveButtonAmountCentered.visibility= View.VISIBLE
                } else {
                    binding.quickGiveButtonFund.text=item.fund
                    binding.quickGiveButtonAmount.text=numberFormat.format(item.amount.toDouble())
                    binding.quickGiveButtonAmount.visibility= View.VISIBLE
                    binding.quickGiveButtonFund.visibility= View.VISIBLE
                    binding.quickGiveButtonAmountCentered.visibility= View.GONE
                }

                // With an entry present, the left-aligned title and the payment label are shown in
                // place of the centered title.
                binding.quickGiveButtonTitle.visibility= View.VISIBLE
                binding.quickGiveButtonTitleCentered.visibility= View.GONE
                binding.quickGiveButtonVisa.visibility= View.VISIBLE
            } else {
                // Without entries, the layout matches the initial one from onCreateView, and the
                // centered amount shows a fixed text.
                binding.quickGiveButtonTitle.visibility = View.GONE
                binding.quickGiveButtonTitleCentered.visibility = View.VISIBLE
                binding.quickGiveButtonVisa.visibility = View.GONE

                binding.quickGiveButtonAmount.visibility = View.GONE
                binding.quickGiveButtonFund.visibility = View.GONE

                binding.quickGiveButtonAmountCentered.visibility = View.VISIBLE
                binding.quickGiveButtonAmountCentered.text="$100.00"
            }
        } else {
            binding.quickGiveButton.visibility = View.GONE
        }
    }

    /**
     * Each button forwards to the owning ChurchActivity. The area buttons use !! because their
     * listeners are attached only after a non-null lookup in onChurchChanged. Any other id goes to
     * the superclass.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.quick_give_button -> (owner as ChurchActivity)
                .goUrl(quickGiveURl, null, null, null, true)
            R.id.my_details_button -> (owner as ChurchActivity)
                .selectArea(userDetailsArea!!, null)
            R.id.giving_history_button -> (owner as ChurchActivity)
                .selectArea(givingHistoryArea!!, null)
            R.id.help_support_button -> (owner as ChurchActivity)
                .sendEmail(church!!.email, "EmailUs", null)
            else -> super.onClick(v)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUserProfileBinding.inflate(inflater, container, false)

        // Clears the toolbar title and routes navigation presses to the activity's back handling.
        binding.toolbar.title = null

        binding.toolbar.setNavigationOnClickListener {
            (owner as ChurchActivity).onBackPressed()}

        // Starts the quick-give button in the no-history layout until the giving-history observer
        // supplies an entry.
        binding.quickGiveButtonTitle.visibility= View.GONE
        binding.quickGiveButtonTitleCentered.visibility= View.VISIBLE
        binding.quickGiveButtonVisa.visibility= View.GONE

        binding.quickGiveButtonAmount.visibility= View.GONE
        binding.quickGiveButtonFund.visibility= View.GONE

        binding.quickGiveButtonAmountCentered.visibility= View.VISIBLE

        // The quick-give button's visibility is settled later, in onChurchChanged or the observer.
        binding.quickGiveButton.setOnClickListener(this)

        return binding.root
    }
}
