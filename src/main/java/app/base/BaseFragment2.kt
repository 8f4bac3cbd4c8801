/*
 * Maps BaseFragment's five hooks onto pairs of names. Each first name defaults to the second, so
 * overriding either one takes effect. Left alone, the view and data steps do nothing and
 * handleBack returns false, so the host handles the back press. The code data and type calls throw
 * UnsupportedOperationException naming the subclass.
 */
package app.base

import app.model.ParsedResult
import app.model.ResultType

/**
 * A BaseFragment whose subclasses implement its steps under their own names: initViews (or
 * bindViews) sets up the views, onShow (or restoreInputs) loads the first data, handleBack answers a
 * back press, createQrData (or buildQrData) and getQrType (or getType)
 * give the code data and its type. A subclass overrides one name of each pair.
 */
abstract class BaseFragment2 : BaseFragment() {
    override fun setupViews() = initViews()

    override fun loadData() = onShow()

    override fun onBackPressed(): Boolean = handleBack()

    override fun getPresenter(): ParsedResult = createQrData()

    override fun getBinding(): ResultType = getQrType()

    open fun initViews() = bindViews()

    open fun bindViews() {}

    open fun onShow() = restoreInputs()

    open fun restoreInputs() {}

    /**
     * This hook has no second name; false leaves the back press to the host.
     */
    open fun handleBack(): Boolean = false

    open fun createQrData(): ParsedResult = buildQrData()

    open fun buildQrData(): ParsedResult =
        throw UnsupportedOperationException("${javaClass.simpleName} makes no code data")

    open fun getQrType(): ResultType = getType()

    open fun getType(): ResultType =
        throw UnsupportedOperationException("${javaClass.simpleName} has no code type")
}
