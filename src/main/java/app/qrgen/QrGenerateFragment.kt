/*
 * Shows a grid of code-type cards and, on a tap, swaps the matching input form into a child
 * container. Later it checks that form's input and hands it to a result screen. A card click goes
 * through onClick, which maps the view id to a tag. It then calls clearGenerateState and
 * showFragment, which hides the grid and records the tag. generateCurrent reads the shown form
 * through getBinding and getPresenter and routes it to generateSimple or validateAndGenerate. Both
 * store currentResult and call generateQrCode, which writes the input into AppCache and shows the
 * "generate_qr_code_tag" fragment. fragmentLists and dbManager are lateinit, so loadData must have
 * run before any card click or showFragment call.
 */
package app.qrgen

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.client.result.AddressBookParsedResult
import com.master.scanner.ScannerApplication
import com.master.scanner.activity.MainActivity2
import com.tiny.rock.scanner.R
import app.base.BaseFragment
import app.db.HistoryRepository
import app.db.QrItem
import com.google.zxing.Result
import app.log.AppCache
import app.log.DensityUtils
import app.model.AddressBookResult
import app.model.NoteResult
import app.model.ParsedResult
import app.model.ResultType
import app.result.ContactResult
import app.result.ResultHandler
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.regex.Pattern

class QrGenerateFragment : BaseFragment(), View.OnClickListener {

    /**
     * Back control in the title bar; its clicks reach onClick and go to backToMenu, and
     * generateCurrent makes it visible.
     */
    lateinit var backView: TextView
    lateinit var titleLayoutNoBack: ConstraintLayout
    lateinit var titleLayoutBack: ConstraintLayout
    /**
     * Scrollable card grid: VISIBLE while the menu is shown, GONE while a form or the result
     * screen is shown.
     */
    lateinit var generateContainer: ScrollView
    /**
     * Hosts the child form; showGenerateView and backToMenu give it a 50dp top margin, and
     * generateQrCode sets that margin to 0.
     */
    lateinit var fragmentContainer: FrameLayout
    /**
     * Key into fragmentLists of the screen last shown. It starts as "qr_type_tag", which is not a
     * key in fragmentLists, so generateCurrent finds no form and backToMenu returns early while it
     * holds that value.
     */
    lateinit var currentGenerateFragmentTag: String
    /**
     * One instance per tag, built once in loadData and reused each time its tag is shown again.
     */
    lateinit var fragmentLists: MutableMap<String, BaseFragment>
    /**
     * Last input read from a form; generateQrCode caches whatever it holds when called.
     */
    var currentResult: ParsedResult? = null
    /**
     * Source of the saved items that the "mine" card uses for prefill.
     */
    lateinit var dbManager: HistoryRepository

    override fun getLayoutId() = R.layout.fragment_type_q_r

    /**
     * Looks up the 22 cards by id and gives each its icon and title, then registers this fragment
     * as the click listener. Each card must be a ConstraintLayout with children R.id.icon and
     * R.id.title, or the casts and lookups here fail.
     */
    override fun setupViews() {
        // Menu-state marker, checked by backToMenu.
        currentGenerateFragmentTag = "qr_type_tag"
        backView = findViewOf(R.id.back) as TextView
        titleLayoutNoBack = findViewOf(R.id.title_layout_no_back) as ConstraintLayout
        titleLayoutBack = findViewOf(R.id.title_layout_back) as ConstraintLayout
        fragmentContainer = findViewOf(R.id.container_fragment) as FrameLayout
        generateContainer = findViewOf(R.id.container_generate) as ScrollView
        val urlCardLayout = findViewOf(R.id.url) as ConstraintLayout
        val textCardLayout = findViewOf(R.id.text) as ConstraintLayout
        val contactCardLayout = findViewOf(R.id.contact) as ConstraintLayout
        val emailCardLayout = findViewOf(R.id.email) as ConstraintLayout
        val smsCardLayout = findViewOf(R.id.sms) as ConstraintLayout
        val locationCardLayout = findViewOf(R.id.location) as ConstraintLayout
        val phoneCardLayout = findViewOf(R.id.phone) as ConstraintLayout
        val calendarCardLayout = findViewOf(R.id.calender) as ConstraintLayout
        val wifiCardLayout = findViewOf(R.id.wifi) as ConstraintLayout
        val mineCardLayout = findViewOf(R.id.mine) as ConstraintLayout
        val ean8CardLayout = findViewOf(R.id.ean_8) as ConstraintLayout
        val ean13CardLayout = findViewOf(R.id.ean_13) as ConstraintLayout
        val upcECardLayout = findViewOf(R.id.upc_e) as ConstraintLayout
        val upcACardLayout = findViewOf(R.id.upc_a) as ConstraintLayout
        val code39CardLayout = findViewOf(R.id.code_39) as ConstraintLayout
        val code93CardLayout = findViewOf(R.id.code_93) as ConstraintLayout
        val code128CardLayout = findViewOf(R.id.code_128) as ConstraintLayout
        val itfCardLayout = findViewOf(R.id.itf) as ConstraintLayout
        val pdf417CardLayout = findViewOf(R.id.pdf_417) as ConstraintLayout
        val codaBarCardLayout = findViewOf(R.id.coda_bar) as ConstraintLayout
        val dataMatrixCardLayout = findViewOf(R.id.data_matrix) as ConstraintLayout
        val aztecCardLayout = findViewOf(R.id.aztec) as ConstraintLayout

        // Every barcode format shares the one ic_barcode icon; only the titles tell them apart.
        setCardIcon(urlCardLayout, R.drawable.ic_url_black)
        setCardIcon(textCardLayout, R.drawable.ic_text)
        setCardIcon(contactCardLayout, R.drawable.ic_contact)
        setCardIcon(emailCardLayout, R.drawable.ic_email)
        setCardIcon(smsCardLayout, R.drawable.ic_sms)
        setCardIcon(locationCardLayout, R.drawable.ic_location)
        setCardIcon(phoneCardLayout, R.drawable.ic_phone)
        setCardIcon(calendarCardLayout, R.drawable.ic_calender)
        setCardIcon(wifiCardLayout, R.drawable.ic_wifi)
        setCardIcon(mineCardLayout, R.drawable.ic_mine_black)
        setCardIcon(ean8CardLayout, R.drawable.ic_barcode)
        setCardIcon(ean13CardLayout, R.drawable.ic_barcode)
        setCardIcon(upcECardLayout, R.drawable.ic_barcode)
        setCardIcon(upcACardLayout, R.drawable.ic_barcode)
        setCardIcon(code39CardLayout, R.drawable.ic_barcode)
        setCardIcon(code93CardLayout, R.drawable.ic_barcode)
        setCardIcon(code128CardLayout, R.drawable.ic_barcode)
        setCardIcon(itfCardLayout, R.drawable.ic_barcode)
        setCardIcon(pdf417CardLayout, R.drawable.ic_barcode)
        setCardIcon(codaBarCardLayout, R.drawable.ic_barcode)
        setCardIcon(dataMatrixCardLayout, R.drawable.ic_barcode)
        setCardIcon(aztecCardLayout, R.drawable.ic_barcode)
        setCardTitle(urlCardLayout, R.string.url)
        setCardTitle(textCardLayout, R.string.text)
        setCardTitle(contactCardLayout, R.string.contact)
        setCardTitle(emailCardLayout, R.string.email)
        setCardTitle(smsCardLayout, R.string.sms)
        setCardTitle(locationCardLayout, R.string.location)
        setCardTitle(phoneCardLayout, R.string.phone)
        setCardTitle(calendarCardLayout, R.string.calender)
        setCardTitle(wifiCardLayout, R.string.wifi)
        setCardTitle(mineCardLayout, R.string.mine)
        setCardTitle(ean8CardLayout, R.string.ean_8)
        setCardTitle(ean13CardLayout, R.string.ean_13)
        setCardTitle(upcECardLayout, R.string.upc_e)
        setCardTitle(upcACardLayout, R.string.upc_a)
        setCardTitle(code39CardLayout, R.string.code_39)
        setCardTitle(code93CardLayout, R.string.code_93)
        setCardTitle(code128CardLayout, R.string.code_128)
        setCardTitle(itfCardLayout, R.string.itf)
        setCardTitle(pdf417CardLayout, R.string.pdf_417)
        setCardTitle(codaBarCardLayout, R.string.coda_bar)
        setCardTitle(dataMatrixCardLayout, R.string.data_matrix)
        setCardTitle(aztecCardLayout, R.string.aztec)
        // Every card and the back control share onClick, which branches on the clicked view's id.
        urlCardLayout.setOnClickListener(this)
        textCardLayout.setOnClickListener(this)
        contactCardLayout.setOnClickListener(this)
        emailCardLayout.setOnClickListener(this)
        smsCardLayout.setOnClickListener(this)
        locationCardLayout.setOnClickListener(this)
        phoneCardLayout.setOnClickListener(this)
        calendarCardLayout.setOnClickListener(this)
        wifiCardLayout.setOnClickListener(this)
        mineCardLayout.setOnClickListener(this)
        ean8CardLayout.setOnClickListener(this)
        ean13CardLayout.setOnClickListener(this)
        upcECardLayout.setOnClickListener(this)
        upcACardLayout.setOnClickListener(this)
        code39CardLayout.setOnClickListener(this)
        code93CardLayout.setOnClickListener(this)
        code128CardLayout.setOnClickListener(this)
        itfCardLayout.setOnClickListener(this)
        pdf417CardLayout.setOnClickListener(this)
        codaBarCardLayout.setOnClickListener(this)
        dataMatrixCardLayout.setOnClickListener(this)
        aztecCardLayout.setOnClickListener(this)
        backView.setOnClickListener(this)
    }

    /**
     * The keys must equal the tags that onClick builds from card ids, since showFragment silently
     * ignores an unknown tag. "generate_qr_code_tag" is the result screen, reached through
     * generateQrCode and the "mine" prefill path rather than from a card.
     */
    override fun loadData() {
        fragmentLists = linkedMapOf(
            "calender" to CalendarFragment(),
            "contact" to ContactFragment(),
            // EAN 8 TYPE TAG QUA TRINH INPUT
            "ean_8" to Ean8Fragment(),
            // EAN 13 TYPE TAG QUA TRINH INPUT
            "ean_13" to Ean13Fragment(),
            "email" to EmailFragment(),
            "location" to LocationFragment(),
            "mine" to ContactInnerFragment(),
            "phone" to PhoneFragment(),
            "scan_result" to ScanResultFragment(),
            "sms" to SmsFragment(),
            "text" to TextFragment(),
            "upc_a" to UpcAInputFragment(),
            "upc_e" to UpcEInputFragment(),
            "url" to UrlFragment(),
            "wifi" to WifiFragment(),
            "code_39" to Code39Fragment(),
            "code_93" to Code93Fragment(),
            "code_128" to Code128Fragment(),
            "itf" to ItfFragment(),
            "pdf_417" to Pdf417Fragment(),
            "coda_bar" to CodaBarFragment(),
            "data_matrix" to DataMatrixFragment(),
            "aztec" to AztecFragment(),
            // GENERATE QR CODE FRAGMENT TAG
            "generate_qr_code_tag" to GenerateQrFragment()
        )
        // Repository used only by the "mine" branch of onClick.
        dbManager = HistoryRepository(activity)
    }

    /*
     * Checks the barcode input against the rules of its format before generating.
     */
    fun validateAndGenerate(type: BaseFragment) {
        // Only length, or for UPC_E the first digit, is checked here. A failing input shows a
        // toast and leaves currentResult unchanged, and a passing one is stored before
        // generateQrCode. A binding not listed falls to else and does nothing, with no toast.
        when (type.getBinding()) {
            ResultType.EAN_8 -> {
                val result = type.getPresenter()
                // Minimum length only: "1234567" (7) passes, while "123456" shows input_invalid;
                // longer input is not rejected here.
                if (result.resultString.length < 7) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            ResultType.EAN_13 -> {
                val result = type.getPresenter()
                // At least 12 characters: "123456789012" passes and "12345678901" fails.
                if (result.resultString.length < 12) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            ResultType.UPC_E -> {
                val str = type.getPresenter().resultString
                // Needs at least 7 characters before the first-digit rule is applied.
                if (str.length < 7) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    val char = str[0]
                    // Character.digit gives -1 for a non-digit, so "A123456" fails here just as
                    // "2123456" does; only a leading '0' or '1' passes.
                    val num = Character.digit(char, 10)
                    if (num != 0 && num != 1) {
                        Toast.makeText(requireContext(), R.string.input_invalid_first_digit, Toast.LENGTH_SHORT).show()
                    } else {
                        currentResult = type.getPresenter()
                        generateQrCode()
                    }
                }
            }
            ResultType.UPC_A -> {
                val result = type.getPresenter()
                // At least 11 characters: "12345678901" passes and "1234567890" fails.
                if (result.resultString.length < 11) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            ResultType.CODE_39, ResultType.CODE_93, ResultType.CODE_128 -> {
                val result = type.getPresenter()
                val str = result.resultString
                // Allowed length is 1 to 80 inclusive for all three formats: 80 characters pass
                // and 81 fail.
                if (str.isEmpty() || str.length > 80) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            ResultType.ITF -> {
                val result = type.getPresenter()
                val str = result.resultString
                // Length must be even and between 2 and 80: "1234" passes, "123" fails on parity,
                // and 82 characters fail on length.
                if (str.isEmpty() || str.length % 2 != 0 || str.length > 80) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            ResultType.PDF_417, ResultType.CODA_BAR, ResultType.DATA_MATRIX -> {
                val result = type.getPresenter()
                // These three formats only need to be non-empty, with no upper bound checked here;
                // the toast text also differs (input_not_empty).
                if (result.resultString.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.input_not_empty, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            ResultType.AZTEC -> {
                val result = type.getPresenter()
                val str = result.resultString
                // Allowed length is 1 to 3000: an empty string or 3001 characters fails.
                if (str.length > 3000 || str.isEmpty()) {
                    Toast.makeText(requireContext(), R.string.input_invalid, Toast.LENGTH_SHORT).show()
                } else {
                    currentResult = result
                    generateQrCode()
                }
            }
            else -> {}
        }
    }

    /**
     * Generates a code from the input form that is currently shown.
     */
    fun generateCurrent() {
        // Set before any check, so the back control stays visible even when the input is then
        // rejected.
        backView.visibility = View.VISIBLE
        // While the menu marker "qr_type_tag" is current, the lookup gives null and nothing else
        // happens.
        fragmentLists[currentGenerateFragmentTag]?.let {
            // Free-form kinds only need non-blank text, while barcode formats go through the
            // per-format rules in validateAndGenerate.
            when (it.getBinding()) {
                ResultType.URL,
                ResultType.TEXT,
                ResultType.EMAIL,
                ResultType.SMS,
                ResultType.LOCATION,
                ResultType.PHONE,
                ResultType.CALENDER,
                ResultType.CONTACT,
                ResultType.WIFI,
                ResultType.MINE -> generateSimple(it)
                ResultType.EAN_8,
                ResultType.EAN_13,
                ResultType.UPC_E,
                ResultType.UPC_A,
                ResultType.CODE_39,
                ResultType.CODE_93,
                ResultType.CODE_128,
                ResultType.ITF,
                ResultType.PDF_417,
                ResultType.CODA_BAR,
                ResultType.DATA_MATRIX,
                ResultType.AZTEC -> validateAndGenerate(it)
                else -> {}
            }
        }
    }

    /**
     * This fragment's own presenter is an empty NoteResult, paired with the TEXT binding returned
     * by getBinding.
     */
    override fun getPresenter(): ParsedResult {
            val parsedResult = NoteResult()
            parsedResult.text = ""
            return parsedResult
        }

    fun generateSimple(type: BaseFragment) {
        // Stored before the blank check, so even rejected input replaces the previous
        // currentResult. If displayResult is null, the let block is skipped and no toast is shown.
        currentResult = type.getPresenter()
        val result = currentResult?.displayResult
        result?.let {
            // Input made only of whitespace counts as empty
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(it)
            val replaceStr = m.replaceAll("")
            if (replaceStr.isNotEmpty()) {
                generateQrCode()
            } else {
                Toast.makeText(requireContext(), R.string.input_not_empty, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getBinding(): ResultType {
        return ResultType.TEXT
    }

    fun showFragment(tag: String) {
        // An unknown tag returns before any state or view changes.
        val fragment = fragmentLists[tag] ?: return
        // Set before the transaction so that generateCurrent and backToMenu see the new screen;
        // generateQrCode relies on caching the old tag before this line runs.
        currentGenerateFragmentTag = tag
        val fragmentManager = childFragmentManager
        // A form still in the container is taken out first: replace would keep it with its old
        // view, so its loadData would not read the new cache entries.
        if (fragment.isAdded) fragmentManager.beginTransaction().remove(fragment).commitNow()
        // The remove above is committed with commitNow, so it has finished before this replace is
        // queued with an asynchronous commit.
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.container_fragment, fragment)
        transaction.commit()
        // Switches from the grid to the form and from the plain title to the one with a back
        // control.
        generateContainer.visibility = View.GONE
        fragmentContainer.visibility = View.VISIBLE
        titleLayoutNoBack.visibility = View.INVISIBLE
        titleLayoutBack.visibility = View.VISIBLE
        // MainActivity2 tracks the form as its current fragment; the drawer home has no bottom bar.
        setBottomNavVisible(false)
        (activity as? MainActivity2)?.currentFragment = fragment
    }

    /**
     * Restores the menu: the 50dp margin that generateQrCode removed, the grid, the plain title
     * and the bottom bar. Unlike backToMenu it runs in every state and also clears MainActivity2's
     * current fragment. currentGenerateFragmentTag is left as it is.
     */
    fun showGenerateView() {
        var params = fragmentContainer.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, DensityUtils.dpToPx(50f), 0, 0)
        fragmentContainer.layoutParams = params
        generateContainer.visibility = View.VISIBLE
        fragmentContainer.visibility = View.GONE
        showTitleNoBack()
        setBottomNavVisible(true)
        hideKeyboard()
        (activity as? MainActivity2)?.currentFragment = null
    }

    /**
     * Three paths: the "mine" card (prefill or empty form), the back control (no analytics), and
     * the other cards. An id that matches none of them returns before logging.
     */
    override fun onClick(click: View?) {
        val id = click?.id
        val typeKey: String
        if (id == R.id.mine) {
            // Cached input is cleared first, so the empty form and the prefill path both start
            // without a previous code's data.
            clearGenerateState()
            // The cast needs loadMyQrItems to return an ArrayList; an empty list opens the empty
            // "mine" form.
            val qrItems = dbManager.loadMyQrItems() as ArrayList<QrItem>
            if (qrItems.isEmpty()) {
                showFragment("mine")
            } else {
                // Prefill from the first stored record when it holds a contact
                val qrItem = qrItems[0]
                val qrRecord: Result? = qrItem.result
                // A missing result or missing raw bytes falls back to the empty form.
                if (qrRecord == null || qrRecord.rawBytes == null) {
                    showFragment("mine")
                } else {
                    // Java deserialization of the stored bytes. Corrupt bytes, an unknown class or
                    // a failed cast give null, which opens the empty "mine" form.
                    val obj = try {
                        val byteArrayInputStream = ByteArrayInputStream(qrRecord.rawBytes)
                        val objectInputStream = ObjectInputStream(byteArrayInputStream)
                        objectInputStream.readObject() as ResultHandler
                    } catch (e: Exception) {
                        null
                    }
                    // An exact class match is required, so a subclass of ContactResult also opens
                    // the empty form.
                    if (obj == null || obj.javaClass != ContactResult::class.java) {
                        showFragment("mine")
                    } else {
                        val result = (obj as ContactResult).parsedResult
                        val vResult = result as AddressBookParsedResult
                        val addressBookParsedResult = AddressBookResult()
                        // Only the first entry of each list is copied: a contact with two phone
                        // numbers keeps just the first.
                        if (vResult.getNames() != null && vResult.getNames().isNotEmpty()) {
                            addressBookParsedResult.setName(vResult.getNames()[0])
                        }
                        if (vResult.addresses != null && vResult.addresses.isNotEmpty()) {
                            addressBookParsedResult.setAddress(vResult.addresses[0])
                        }
                        if (vResult.emails != null && vResult.emails.isNotEmpty()) {
                            addressBookParsedResult.setEmail(vResult.emails[0])
                        }
                        if (vResult.note != null) {
                            addressBookParsedResult.setNote(vResult.note)
                        }
                        if (vResult.org != null) {
                            addressBookParsedResult.setOrganization(vResult.org)
                        }
                        if (vResult.phoneNumbers != null && vResult.phoneNumbers.isNotEmpty()) {
                            addressBookParsedResult.setPhone(vResult.phoneNumbers[0])
                        }
                        // Re-edit on the code screen reopens the form from currentResult.
                        currentResult = addressBookParsedResult
                        // Uses the same two keys that generateQrCode writes, plus mark_status,
                        // which is true only when the item's isMark equals 1. This path goes
                        // straight to the result screen, leaving the title layouts and the
                        // container margin as showFragment sets them rather than as generateQrCode
                        // does.
                        AppCache.getInstance().put("generate_qr_code_info_object", addressBookParsedResult, -1)
                        AppCache.getInstance().put("generate_qr_code_type", "mine", -1)
                        AppCache.getInstance().put("mark_status", qrItem.isMark == 1, -1)
                        showFragment("generate_qr_code_tag")
                    }
                }
            }
            // The analytics key is "mine" whichever screen was opened.
            typeKey = "mine"
        } else if (id == R.id.back) {
            backToMenu()
            return
        } else {
            // Each id maps to a fragmentLists key of the same spelling; "mine" and "back" are
            // handled above.
            typeKey = when (id) {
                R.id.url -> "url"
                R.id.text -> "text"
                R.id.contact -> "contact"
                R.id.email -> "email"
                R.id.sms -> "sms"
                R.id.location -> "location"
                R.id.phone -> "phone"
                R.id.calender -> "calender"
                R.id.wifi -> "wifi"
                R.id.ean_8 -> "ean_8"
                R.id.ean_13 -> "ean_13"
                R.id.upc_e -> "upc_e"
                R.id.upc_a -> "upc_a"
                R.id.code_39 -> "code_39"
                R.id.code_93 -> "code_93"
                R.id.code_128 -> "code_128"
                R.id.itf -> "itf"
                R.id.pdf_417 -> "pdf_417"
                R.id.coda_bar -> "coda_bar"
                R.id.data_matrix -> "data_matrix"
                R.id.aztec -> "aztec"
                else -> return
            }
            // A card opens its form empty: an earlier code's cached input is of another kind.
            clearGenerateState()
            showFragment(typeKey)
        }
        // FIREBASE ANALYTICS
        val bundle = Bundle()
        // One event per card tap, including "mine"; back taps and unknown ids return before
        // reaching here.
        bundle.putString("type", typeKey)
        FirebaseAnalytics.getInstance(ScannerApplication.getInstance()).logEvent("on_generate_qr_category_clicked", bundle)
    }

    /**
     * Caches the input and the form's tag, then shows the result screen.
     */
    fun generateQrCode() {
        // SAVE INTO CACHE
        AppCache.getInstance().put("generate_qr_code_info_object", currentResult, 2)
        AppCache.getInstance().put("generate_qr_code_type", currentGenerateFragmentTag, 2)
        showFragment("generate_qr_code_tag")
        // Hides the plain title and sets the top margin to 0, unlike the 50dp used for the menu
        // and the forms.
        titleLayoutNoBack.visibility = View.GONE
        val params = fragmentContainer.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        fragmentContainer.layoutParams = params
    }

    /**
     * Writes null under both keys that generateQrCode and the "mine" prefill fill.
     */
    fun clearGenerateState() {
        AppCache.getInstance().put("generate_qr_code_info_object", null, 1)
        AppCache.getInstance().put("generate_qr_code_type", null, 1)
    }

    /**
     * Does nothing when the host activity is not a MainActivity2.
     */
    fun setBottomNavVisible(visible: Boolean) {
        (activity as? MainActivity2)?.setBottomNavVisible(visible)
    }

    /**
     * Looks up R.id.icon inside the given card, not in the whole fragment, so every card can reuse
     * the same child ids.
     */
    fun setCardIcon(rootView: ConstraintLayout, drawableId: Int) {
        val imageView = rootView.findViewById<ImageView>(R.id.icon)
        imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), drawableId))
    }

    /**
     * Returns false in every state, whether the menu, a form or the result screen is shown.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * getText keeps any styling in the string resource, where getString would drop it.
     */
    fun setCardTitle(rootView: ConstraintLayout, title: Int) {
        val textView = rootView.findViewById<TextView>(R.id.title)
        textView.text = resources.getText(title)
    }

    /**
     * Counterpart of the title switch in showFragment: the plain title is shown and the one with a
     * back control hidden.
     */
    fun showTitleNoBack() {
        titleLayoutNoBack.visibility = View.VISIBLE
        titleLayoutBack.visibility = View.GONE
    }

    /**
     * Does nothing while the menu marker is current. Otherwise it restores the grid, the 50dp
     * margin, the plain title and the bottom bar. It leaves currentGenerateFragmentTag naming the
     * last screen, so a second tap repeats these same steps.
     */
    fun backToMenu() {
        if (currentGenerateFragmentTag == "qr_type_tag") return
        val params = fragmentContainer.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, DensityUtils.dpToPx(50f), 0, 0)
        fragmentContainer.layoutParams = params
        generateContainer.visibility = View.VISIBLE
        fragmentContainer.visibility = View.GONE
        showTitleNoBack()
        setBottomNavVisible(true)
        hideKeyboard()
    }
}
