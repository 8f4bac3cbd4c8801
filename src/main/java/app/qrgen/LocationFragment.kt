/*
 * Screen for entering a location as latitude, longitude and a place query. getPresenter reads the
 * three fields into a GeoResult. loadData clears the coordinates and then refills all three fields
 * from a cached GeoResult if ClearTextHelper returns one.
 */
package app.qrgen

import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.click.ActionClickListener
import app.model.GeoResult
import app.model.ParsedResult
import app.model.ResultType
import com.tiny.rock.scanner.R

class LocationFragment : BaseFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var latitudeInput: EditText

    lateinit var longitudeInput: EditText

    lateinit var locationInput: EditText

    override fun getLayoutId() = R.layout.fragment_location

    override fun getPresenter(): ParsedResult {
        return GeoResult().apply {
            latitude = TextInputHelper.readTextAndSave(latitudeInput, "<set-?>")
            longitude = TextInputHelper.readTextAndSave(longitudeInput, "<set-?>")
            query = TextInputHelper.readTextAndSave(locationInput, "<set-?>")
        }
    }

    override fun setupViews() {
        latitudeInput = findViewOf(R.id.latitude_input) as EditText
        longitudeInput = findViewOf(R.id.longitude_input) as EditText
        locationInput = findViewOf(R.id.location) as EditText
        (findViewOf(R.id.create) as TextView).setOnClickListener(
            ActionClickListener(this)
        )
    }

    /**
     * With no cached GeoResult, latitude and longitude stay empty after the clears.
     */
    override fun loadData() {
        disableSaveState(latitudeInput)
        disableSaveState(longitudeInput)
        disableSaveState(locationInput)
        latitudeInput.text.clear()
        longitudeInput.text.clear()
        (ClearTextHelper.clearTextAndSave(locationInput, "generate_qr_code_info_object", null) as GeoResult?)?.let {
            latitudeInput.setText(it.latitude)
            longitudeInput.setText(it.longitude)
            locationInput.setText(it.query)
        }
    }

    /**
     * Back is handled here by showing the parent's generate view again.
     */
    override fun onBackPressed(): Boolean {
        (parentFragment as QrGenerateFragment).showGenerateView()
        return true
    }

    override fun getBinding() = ResultType.LOCATION
}
