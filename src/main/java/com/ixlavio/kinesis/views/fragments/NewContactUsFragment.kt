/*
 * Shows a contact form whose title, question and extra sections depend on the query type held by
 * the shared ContactHelper. The form is checked on the device and posted as JSON to the contact
 * endpoint. After a successful send, the returned feedback id is stored on the helper and a 0–10
 * rating slider is revealed; submitting the slider posts the score with that id to the rating
 * endpoint, then returns to the main menu. Both requests go through PostNetworkRequest and come
 * back through the parse* overrides, which tell them apart only by the networkCall field, so that
 * field must be set before each post.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.ContactsConstants.ContactQueryTypes
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.customcomponents.ComboEditBox
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.ContactHelper
import com.ixlavio.kinesis.helpermethods.concatStrings
import com.ixlavio.kinesis.models.contactus.ContactError
import com.ixlavio.kinesis.models.contactus.ContactUsModel

import java.util.regex.Pattern

import okhttp3.Response

import org.json.JSONObject

/**
 * Lifecycle order matters: onCreateView binds the views, and onResume then configures them for the
 * current query type.
 */
class NewContactUsFragment : BaseFragment() {

    private var mCallButton: LinearLayout? = null

    //Form Fields
    private var mNameView: ComboEditBox? = null
    private var mEmailView: ComboEditBox? = null
    private var mPhoneView: ComboEditBox? = null
    private var mDescriptionView: ComboEditBox? = null
    private var mInvoiceView: ComboEditBox? = null
    /**
     * The device and vehicle fields are read only for Request_Devices, where their text is folded
     * into the comments body rather than sent as separate JSON keys.
     */
    private var mNumberOfDevices: ComboEditBox? = null
    private var mVehicleMake: ComboEditBox? = null
    private var mVehicleModel: ComboEditBox? = null
    private var mVehicleRegistration: ComboEditBox? = null
    private var mSubmitButton: Button? = null

    /**
     * onResume hides the time picker row for every query type; the label still receives "HH:MM"
     * from writeTime.
     */
    private var mTimePickerButton: LinearLayout? = null
    private var mTimePickerLabel: TextView? = null
    private var mTimePickerView : LinearLayout? = null

    private var mTempName = ""
    private var mTempEmail = ""
    private var mTempDescription = ""

    //Time selection
    var selectedHour = 9
    /**
     * selectedMinute is an index, not minutes: 1 renders as "30" and any other value as "00",
     * matching minuteSpinner's 0..1 range.
     */
    var selectedMinute: Int = 0

    /**
     * Both layouts are assigned in onCreateView and read in onResume, so onResume must not run
     * before the view is created.
     */
    lateinit var mInvoiceLayout: LinearLayout
    lateinit var mAdditionalDevicesLayout: LinearLayout
    /**
     * Assigned inside the rootView let block in onCreateView; showQuestion would throw if it ran
     * first.
     */
    private lateinit var mQuestionText: TextView

    /**
     * Set to true by onClickCall just before the dial intent is started.
     */
    private var mExecutingCall = false

    //NPS Helper
    private val contactHelper = ContactHelper.getInstance()

    private val PATTERN_VALID_EMAIL_ADDRESS = "^[a-zA-Z0-9.!#\$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))\$"
    /**
     * Accepts any number of leading "+" signs, then spaces, dots, slashes and digits in any order.
     * The empty string also matches, which is why callers test emptiness separately. For example,
     * "+44 20.123/4" matches and "12-34" does not.
     */
    private val PATTERN_VALID_PHONE_NUMBER = "^[+]*[\\s\\./0-9]*\$"

    //NPS
    private lateinit var notLikely: TextView
    /**
     * notLikely and veryLikely are the two end labels of the scale; shiftViewsTo highlights the
     * first for scores 0–6 and the second for 9–10, and neither for 7 or 8.
     */
    private lateinit var veryLikely: TextView

    /**
     * Container for the whole rating section; it is hidden in onCreateView and shown only by
     * openRating after a successful contact request.
     */
    var ratingView: LinearLayout? = null
    /**
     * The slider's progress is the score that tryToSubmit sends; it starts fully transparent and
     * at 0 until its first touch.
     */
    var slider: SeekBar? = null
    var value: TextView? = null

    /**
     * Rating submit button; it is drawn at 40% opacity until activateSlider runs, and tryToSubmit
     * ignores clicks until then.
     */
    var submit: Button? = null
    var unselectedValueColour: Int = 0
    var selectedValueColour: Int = 0

    /**
     * Gate for tryToSubmit; it becomes true on the first touch of the slider, so an untouched
     * slider cannot send its default 0.
     */
    var sliderIsActive = false

    /**
     * The nine hours 09–17 cover the same span as hourSpinner's 9..17 range.
     */
    val hourArray = arrayOf("09", "10", "11", "12", "13", "14", "15", "16", "17")
    val minArray = arrayOf("00", "30")

    /**
     * The three lists run in parallel, with position equal to score 0–10; the order of the add*
     * calls in onCreateView fixes that mapping.
     */
    var arrayOfMinBG: ArrayList<View> = ArrayList()
    var arrayOfDots: ArrayList<ImageView> = ArrayList()
    var arrayOfValues: ArrayList<TextView> = ArrayList()

    var hourSpinner : NumberPicker? = null
    var minuteSpinner : NumberPicker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Profile name and email from settings prefill the form, so a returning user usually only
        // needs to type a message.
        super.onCreateView(inflater, container, savedInstanceState)
        log.Log("OCV")
        val rootView = inflater.inflate(R.layout.fragment_contact_us_new, container, false)

        unselectedValueColour = resources.getColor(R.color.kinesis_body_text)
        selectedValueColour = resources.getColor(R.color.station_text_blue)

        val firstName = settings.readString(SettingsKeys.First_Name)
        val lastName = settings.readString(SettingsKeys.Surname)
        val email = settings.readString(SettingsKeys.Email_Address)

        val name = concatStrings(firstName, lastName)

        // The click calls fsSend with fragmentID before validation runs, so it fires even when the
        // form is rejected.
        mSubmitButton = rootView.findViewById<View>(R.id.button_cuf_submit) as Button?
        mSubmitButton?.setOnClickListener { view ->
            view?.fsSend(fragmentID)
            onClickSubmit()
        }

        mNameView = rootView.findViewById(R.id.text_cuf_name) as ComboEditBox?
        mNameView?.setText(name)
        mEmailView = rootView.findViewById(R.id.text_cuf_email) as ComboEditBox?
        mEmailView?.setText(email)
        mPhoneView = rootView.findViewById(R.id.text_cuf_phone) as ComboEditBox?
        mPhoneView?.edit?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        mTimePickerLabel = rootView.findViewById(R.id.timepickerlabel) as TextView?
        mTimePickerButton = rootView.findViewById(R.id.timepicker_layout) as LinearLayout?
        mTimePickerView = rootView.findViewById(R.id.timepicker_body) as LinearLayout?
        mDescriptionView = rootView.findViewById(R.id.text_cuf_description) as ComboEditBox?

        mInvoiceLayout = rootView.findViewById(R.id.invoice_layout) as LinearLayout
        mAdditionalDevicesLayout = rootView.findViewById(R.id.additional_devices_view) as LinearLayout
        mInvoiceView = rootView.findViewById(R.id.text_cuf_invoice) as ComboEditBox?
        mNumberOfDevices = rootView.findViewById(R.id.num_devices) as ComboEditBox?
        mVehicleMake = rootView.findViewById(R.id.vehicle_make) as ComboEditBox?
        mVehicleModel = rootView.findViewById(R.id.vehicle_model) as ComboEditBox?
        mVehicleRegistration = rootView.findViewById(R.id.registration) as ComboEditBox?

        rootView?.let {
            mQuestionText = it.findViewById(R.id.main_question) as TextView
            val close = rootView.findViewById(R.id.close_nps) as ImageView
            // Closing the rating section leaves for the main menu without sending a score.
            close.setOnClickListener {
                NavigateTo(Fragments.Main_Menu)
            }

            notLikely = it.findViewById(R.id.not_likely) as TextView
            veryLikely = it.findViewById(R.id.very_likely) as TextView
        }

        val closeKb = rootView.findViewById(R.id.closekbarea) as LinearLayout?

        closeKb?.let {
            it.setOnClickListener {
                closeKBNoFocus()
            }
        }

        hourSpinner = rootView.findViewById(R.id.hour_spinner) as NumberPicker?
        minuteSpinner = rootView.findViewById(R.id.minute_spinner) as NumberPicker?

        hourSpinner?.minValue = 9
        // Hours are bounded to 9..17, the same range as hourArray.
        hourSpinner?.maxValue = 17

        minuteSpinner?.minValue = 0
        // Minutes are an index of 0 or 1 into minArray, not a minute count.
        minuteSpinner?.maxValue = 1

        // With the defaults of 9 and 0, the label reads "09:00".
        writeTime()

        slider = rootView.findViewById(R.id.nps_rating) as SeekBar?
        arrayOfMinBG = ArrayList<View>()
        arrayOfDots = ArrayList<ImageView>()
        arrayOfValues = ArrayList<TextView>()

        // Each call looks up a view by id and appends it; a missing id makes the non-null cast
        // throw.
        addViewToBGList(rootView!!, R.id.min_bg_0)
        addViewToBGList(rootView!!, R.id.min_bg_1)
        addViewToBGList(rootView!!, R.id.min_bg_2)
        addViewToBGList(rootView!!, R.id.min_bg_3)
        addViewToBGList(rootView!!, R.id.min_bg_4)
        addViewToBGList(rootView!!, R.id.min_bg_5)
        addViewToBGList(rootView!!, R.id.min_bg_6)
        addViewToBGList(rootView!!, R.id.min_bg_7)
        addViewToBGList(rootView!!, R.id.min_bg_8)
        addViewToBGList(rootView!!, R.id.min_bg_9)
        addViewToBGList(rootView!!, R.id.min_bg_10)

        addDotsToList(rootView!!, R.id.nps_dot_0)
        addDotsToList(rootView!!, R.id.nps_dot_1)
        addDotsToList(rootView!!, R.id.nps_dot_2)
        addDotsToList(rootView!!, R.id.nps_dot_3)
        addDotsToList(rootView!!, R.id.nps_dot_4)
        addDotsToList(rootView!!, R.id.nps_dot_5)
        addDotsToList(rootView!!, R.id.nps_dot_6)
        addDotsToList(rootView!!, R.id.nps_dot_7)
        addDotsToList(rootView!!, R.id.nps_dot_8)
        addDotsToList(rootView!!, R.id.nps_dot_9)
        addDotsToList(rootView!!, R.id.nps_dot_10)

        addValuesToList(rootView!!, R.id.nps_value_0)
        addValuesToList(rootView!!, R.id.nps_value_1)
        addValuesToList(rootView!!, R.id.nps_value_2)
        addValuesToList(rootView!!, R.id.nps_value_3)
        addValuesToList(rootView!!, R.id.nps_value_4)
        addValuesToList(rootView!!, R.id.nps_value_5)
        addValuesToList(rootView!!, R.id.nps_value_6)
        addValuesToList(rootView!!, R.id.nps_value_7)
        addValuesToList(rootView!!, R.id.nps_value_8)
        addValuesToList(rootView!!, R.id.nps_value_9)
        addValuesToList(rootView!!, R.id.nps_value_10)

        // An alpha of 0 hides the thumb but keeps the bar touchable, and the first touch makes it
        // visible.
        slider?.let{
            it.setAlpha(0f)
            it.setProgress(0)
            it.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    activateSlider()
                    // Redrawing here matters because touching at the current progress fires no
                    // onProgressChanged, which would leave the scale unselected.
                    shiftViewsTo(seekBar.getProgress())
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    shiftViewsTo(seekBar.getProgress())
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    //Nothing Happens
                }
            })
        }

        ratingView = rootView.findViewById<LinearLayout>(R.id.slider_layout)

        ratingView?.let {
            // The rating stays hidden until showThanks opens it after a successful contact send.
            it.visibility = View.GONE
        }

        submit = rootView.findViewById(R.id.nps_submit) as Button?
        sliderIsActive = false
        submit?.setAlpha(0.4f)
        submit?.setOnClickListener{ view ->
            view?.fsSend(fragmentID)
            tryToSubmit()
        }
        // With -1 no position is selected: every background is invisible, every dot shows nps_dot,
        // and every value and both end labels use the unselected colour.
        shiftViewsTo(-1)
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard so it does not stay open over the next screen.
        closeKBNoFocus()
    }

    companion object {
        /**
         * Besides setting fragmentID directly, the fragment's ordinal is stored in the arguments
         * under "index".
         */
        fun newInstance(index: Fragments): NewContactUsFragment {
            LoggingService.sharedService.Log("OCV")
            val newInstance = NewContactUsFragment()
            val args = Bundle()
            newInstance.fragmentID = index

            args.putInt("index", index.ordinal)
            newInstance.arguments = args

            return newInstance
        }
    }

    private fun openRating() {
        log.Log("OpenRating")
        ratingView?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Writes the slider's progress into value, or "-1" when there is no slider, and hides the
     * rating section.
     */
    private fun selectRating() {
        log.Log("selectRating")
        value?.let {
            it.setText(slider?.getProgress()?.toString() ?: "-1")
        }
        ratingView?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Makes the slider and rating button fully opaque and unlocks tryToSubmit; the return value is
     * always true.
     */
    private fun activateSlider(): Boolean {
        log.Log("activateSlider")
        slider?.let {
            it.setAlpha(1f)
        }
        sliderIsActive = true
        submit?.setAlpha(1f)

        return true
    }

    /**
     * Does nothing until the slider has been touched.
     */
    private fun tryToSubmit() {
        log.Log("tryToSubmit")
        if(sliderIsActive)
        {
            val jsonObj = JSONObject()

            // Any exception during put is swallowed, and whatever was added before it is still
            // sent.
            try {
                jsonObj.put("feedback_id", ContactHelper.getInstance().npsID)

                // Falls back to -1 only when the slider view is absent.
                jsonObj.put("score", slider?.getProgress() ?: -1)

            } catch (e: Exception) {
            }

            // Setting this before posting makes every parse callback route the result to
            // goBackToMain.
            networkCall = NetworkCalls.Send_NPS
            log.Log(jsonObj.toString())
            val url = urlConstructor.nps
            // When the rating URL is null, nothing is posted.
            url?.let {
                PostNetworkRequest(it, jsonObj.toString(), MEDIA_TYPE_JSON)
            }
        }
    }

    /**
     * Example with progress 4: backgrounds 0–4 are visible and 5–10 invisible; dots 0–3 use
     * nps_dot_min, dot 4 is hidden and dots 5–10 use nps_dot; value 4 takes the selected colour,
     * and so does notLikely.
     */
    private fun shiftViewsTo(progress: Int) {
        log.Log("shiftViewsTo")
        // Both labels are reset first so at most one ends up highlighted.
        notLikely.setTextColor(unselectedValueColour)
        veryLikely.setTextColor(unselectedValueColour)

        var index = 0
        for(view: View in arrayOfMinBG)
        {
            // The comparison is <=, so the background at the selected score is shown too.
            if(index <= progress) {
                view.visibility = View.VISIBLE
            }
            else {
                view.visibility = View.INVISIBLE
            }
            index++
        }

        index = 0
        for(dot: ImageView in arrayOfDots)
        {
            dot.visibility = View.VISIBLE
            if(index < progress) {
                dot.setImageResource(R.drawable.nps_dot_min)
            }
            else {
                dot.setImageResource(R.drawable.nps_dot)
            }
            // The dot at the selected position is hidden, which leaves the slider thumb in its
            // place.
            if(index == progress) {
                dot.visibility = View.INVISIBLE
            }

            index++
        }

        index = 0
        for(valueView: TextView in arrayOfValues)
        {
            if(index == progress)
            {
                valueView.setTextColor(selectedValueColour)
            }
            else
            {
                valueView.setTextColor(unselectedValueColour)
            }

            index++
        }

        if(progress in 0..6) {
            notLikely.setTextColor(selectedValueColour)
        }
        else if(progress > 8) {
            veryLikely.setTextColor(selectedValueColour)
        }
    }

    /**
     * Each background starts invisible and is revealed only by shiftViewsTo.
     */
    fun addViewToBGList(view: View, id: Int) {
        log.Log("addViewToBGList")
        var rect = view.findViewById(id) as View
        rect.visibility = View.INVISIBLE
        arrayOfMinBG.add(rect)
    }

    /**
     * Each dot starts with the plain nps_dot image.
     */
    fun addDotsToList(view: View, id: Int)
    {
        log.Log("addDotsToList")
        var dot = view.findViewById(id) as ImageView
        dot.setImageResource(R.drawable.nps_dot)
        arrayOfDots.add(dot)
    }

    fun addValuesToList(view: View, id: Int)
    {
        log.Log("addValuesToList")
        var valueView = view.findViewById(id) as TextView
        arrayOfValues.add(valueView)
    }

    /**
     * Only closes the keyboard.
     */
    private fun openTimePicker() {
        log.Log("openTimePicker")
        closeKBNoFocus()
    }

    fun writeTime() {
        log.Log("writeTime")
        mTimePickerLabel?.let {
            it.setText(getTimeFromSelection())
        }
    }

    /**
     * For example, hour 9 with minute index 1 gives "09:30", and hour 13 with index 0 gives
     * "13:00"; single-digit hours gain a leading zero.
     */
    fun getTimeFromSelection(): String {
        log.Log("getTimeFromSelection")
        var hour = selectedHour.toString()
        if(hour.length == 1)
        {
            hour = "0" + hour
        }
        var minutes = "00"
        if(selectedMinute == 1)
        {
            minutes = "30"
        }
        return hour + ":" + minutes
    }

    override fun onResume() {
        super.onResume()
        log.Log("onResume")
        mSubmitButton?.fsShow()
        val queryType = contactHelper.currentContact

        // Sets the title and question for the current query type; an unmatched type leaves both as
        // they were.
        when(queryType) {
            ContactQueryTypes.Request_Callback -> {
                val text = resources.getString(R.string.request_callback)
                AddTitle(text)
                showQuestion(R.string.callback_question)
            }
            ContactQueryTypes.Report_Problem -> {
                val text = resources.getString(R.string.report_problem)
                AddTitle(text)
                showQuestion(R.string.problem_question)
            }
            ContactQueryTypes.Request_Devices -> {
                val text = resources.getString(R.string.request_devices)
                AddTitle(text)
                showQuestion(R.string.devices_question)
            }
            ContactQueryTypes.Request_Training -> {
                val text = resources.getString(R.string.request_training)
                AddTitle(text)
                showQuestion(R.string.training_question)
            }
            ContactQueryTypes.Invoice_Query -> {
                val text = resources.getString(R.string.invoice_query)
                AddTitle(text)
                showQuestion(R.string.invoice_question)
            }
            ContactQueryTypes.Suggest_Feature -> {
                val text = resources.getString(R.string.suggest_feature)
                AddTitle(text)
                showQuestion(R.string.suggestion_question)
            }
            ContactQueryTypes.Change_Vehicle -> {
                val text = resources.getString(R.string.change_vehicle)
                AddTitle(text)
                showQuestion(R.string.change_question)
            }
            ContactQueryTypes.Remove_Device -> {
                val text = resources.getString(R.string.remove_device)
                AddTitle(text)
                showQuestion(R.string.remove_question)
            }
            else -> {}
        }

        // Every optional section is hidden first, so only the one matching the current type
        // becomes visible below.
        mTimePickerButton?.visibility = View.GONE
        mInvoiceLayout.visibility = View.GONE
        mAdditionalDevicesLayout.visibility = View.GONE

        if(contactHelper.currentContact == ContactQueryTypes.Invoice_Query) {
            mInvoiceLayout.visibility = View.VISIBLE
        }
        if(contactHelper.currentContact == ContactQueryTypes.Request_Devices) {
            mAdditionalDevicesLayout.visibility = View.VISIBLE
        }

        mDescriptionView?.edit?.setHint(R.string.text_cuf_message_1)

        // Clears the rating visuals each time the fragment resumes.
        shiftViewsTo(-1)
    }

    /**
     * Takes a string resource id, not text.
     */
    private fun showQuestion(question: Int) {
        mQuestionText.setText(question)
    }


    /**
     * Handles click on the submit button.
     */
    private fun onClickSubmit() {
        log.Log("onClickSubmit")

        // Reset errors.
        mNameView?.setError(null)
        mEmailView?.setError(null)
        mDescriptionView?.setError(null)
        mPhoneView?.setError(null)
        mInvoiceView?.setError(null)


        //Validation
        //Trim values here

        // Store the trimmed form values.
        val name = mNameView?.text.toString().trim()
        val email = mEmailView?.text.toString().trim()
        var problem = mDescriptionView?.text.toString().trim()
        val phone = mPhoneView?.text.toString().trim()
        val invoice = mInvoiceView?.text.toString().trim()

        // Each failing check overwrites focusView, so focus goes to the last failing field in the
        // order name, email, invoice, phone, description.
        var focusView: View? = null
        var cancel = false

        if (TextUtils.isEmpty(name)) {
            mNameView?.setError("")
            focusView = mNameView
            cancel = true
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView?.setError("")
            focusView = mEmailView
            cancel = true
        }
        // The format is only checked when the email is non-empty, so an empty email yields one
        // error, not two.
        if (!(TextUtils.isEmpty(email)) && !isValidEmailAddress(email!!)) {
            mEmailView?.setError("")
            focusView = mEmailView
            cancel = true
        }
        if(contactHelper.currentContact == ContactQueryTypes.Invoice_Query) {
            // For invoice queries, an invoice reference longer than 200 characters is rejected;
            // 201 characters fails.
            if(invoice?.count()!! > 200) {
                mInvoiceView?.setError("")
                focusView = mInvoiceView
                cancel = true
            }
        }
        // For a callback request a valid phone number is required; for other types the phone is
        // optional, but if it is given it must match the pattern.
        if(contactHelper.currentContact == ContactQueryTypes.Request_Callback) {
            //Validate that someone entered a number
            if(TextUtils.isEmpty(phone) || !isValidPhoneNumber( phone!! )) {
                mPhoneView?.setError("")
                focusView = mPhoneView
                cancel = true
            }
        }
        else if (!(TextUtils.isEmpty(phone)) && !isValidPhoneNumber(phone!!)) {
            mPhoneView?.setError("")
            focusView = mPhoneView
            cancel = true
        }

        if(contactHelper.currentContact == ContactQueryTypes.Request_Devices) {
            // Each filled vehicle field adds a line, and the lines go before the comments text

            val mReg = mVehicleRegistration?.text.toString().trim()
            val mMake = mVehicleMake?.text.toString().trim()
            val mModel = mVehicleModel?.text.toString().trim()
            val mNum = mNumberOfDevices?.text.toString().trim()
            var details = ""

            if (!TextUtils.isEmpty(mReg)) {
                details += "vehicle registration: " + mReg + " \n"
            }
            if (!TextUtils.isEmpty(mMake)) {
                details += "vehicle make: " + mMake + " \n"
            }
            if (!TextUtils.isEmpty(mModel)) {
                details += "vehicle model: " + mModel + " \n"
            }
            if (!TextUtils.isEmpty(mNum)) {
                details += "number of devices: " + mNum + " \n"
            }
            // Example: registration "AB12" and devices "3" give "vehicle registration: AB12
            // \nnumber of devices: 3 \n" followed by the comments. Because this runs before the
            // emptiness check, filling any vehicle field satisfies the required description.
            problem = details + problem
        }

        if (TextUtils.isEmpty(problem)) {
            mDescriptionView?.setError("")
            focusView = mDescriptionView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't send and focus the last
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Disable the form and send the contact request.
            enableViews(false)

            val jsonObj = JSONObject()

            try {
                // The user id is read as an int but sent as a string.
                jsonObj.put("user_id", settings.readInt(SettingsKeys.User_ID).toString())
                jsonObj.put("customer_surr_id",
                            settings.readString(SettingsKeys.Customer_ID))
                jsonObj.put("comments", problem)
                jsonObj.put("name", name)
                jsonObj.put("email_address", email)

                jsonObj.put("contact_form_type", contactHelper.formType())

                // The contact number is sent only when non-empty, and the invoice only for invoice
                // queries when non-empty.
                if(phone?.count()!! > 0) {
                    jsonObj.put("contact_number", phone)
                }

                if((contactHelper.currentContact == ContactQueryTypes.Invoice_Query)  && (invoice?.count()!! > 0))
                {
                    jsonObj.put("invoice", invoice)
                }

            } catch (e: Exception) {
            }

            // Set before posting so the parse callbacks treat the reply as a contact response.
            networkCall = NetworkCalls.Send_Contact_Request
            log.Log(jsonObj.toString())
            val url = urlConstructor.contactUsNew
            url?.let {
                PostNetworkRequest(it, jsonObj.toString(), MEDIA_TYPE_JSON)
            }
        }
    }

    /**
     * Handles a reply for whichever request networkCall names. For contact requests it parses a
     * ContactUsModel with gson and returns early if the activity is gone; success opens the rating
     * with the returned feedback id, and failure marks fields through showFormError.
     */
    override fun parseSuccess(response: String) {
        log.Log("parseSuccess")
        log.LogLongEntry(response)
        stopSpinner()

        if (networkCall == NetworkCalls.Send_Contact_Request) {
            val returnedJSON = gson.fromJson(response, ContactUsModel::class.java)
            val activity = this@NewContactUsFragment.getActivity() ?: return

            if (returnedJSON.getSuccess()) {
                activity.runOnUiThread { showThanks(returnedJSON.feedback_id) }
            } else {
                activity.runOnUiThread { showFormError(returnedJSON) }
            }
        }
        else if (networkCall == NetworkCalls.Send_NPS)
        {
            goBackToMain()
        }
    }

    /**
     * Only contact requests get field-level handling here; a rating request gets only the base
     * class's behaviour. The ContactError body is wrapped in a ContactUsModel so it can share
     * showFormError.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)
        if (networkCall == NetworkCalls.Send_Contact_Request) {
            val returnedJSON = gson.fromJson(response, ContactError::class.java)
            val activity = mActivity
            activity?.runOnUiThread {
                val customModel = ContactUsModel(returnedJSON)
                showFormError(customModel)
            }
        }
    }

    /**
     * Maps server errors onto fields, with a user_id error marking the name field. If the errors
     * object is null or sets none of the four checked keys, the generic failure toast appears
     * instead. The form is re-enabled in every case.
     */
    fun showFormError(model: ContactUsModel) {
        var errorSet = false
        model.errors?.let {
            if (it.contact_number != null) {
                mPhoneView?.setError("")
                errorSet = true
            }
            if (it.user_id != null) {
                mNameView?.setError("")
                errorSet = true
            }
            if (it.comments != null) {
                mDescriptionView?.setError("")
                errorSet = true
            }
            if(it.invoice != null)
            {
                mInvoiceView?.setError("")
                errorSet = true
            }
        }

        if(!errorSet) {
            //Display a new error
            contactUsFailed()
        }

        enableViews(true)
    }

    /**
     * All three parseFailure overloads route alike: a failed contact request shows a toast and
     * re-enables the form, while a failed rating request still returns to the main menu.
     */
    override fun parseFailure() {
        log.Log("parseFailure")
        if (networkCall == NetworkCalls.Send_Contact_Request) {
            contactUsFailed()
        }
        else if (networkCall == NetworkCalls.Send_NPS)
        {
            goBackToMain()
        }
    }

    override fun parseFailure(response: Response) {
        log.Log("parseFailure2")
        if (networkCall == NetworkCalls.Send_Contact_Request) {
            contactUsFailed()
        }
        else if (networkCall == NetworkCalls.Send_NPS)
        {
            goBackToMain()
        }
    }

    override fun parseFailure(error: String) {
        log.Log("parseFailure3")
        if (networkCall == NetworkCalls.Send_Contact_Request) {
            contactUsFailed()
        }
        else if (networkCall == NetworkCalls.Send_NPS)
        {
            goBackToMain()
        }
    }

    /**
     * The feedback id is stored on the helper, and tryToSubmit later reads it back through
     * ContactHelper.getInstance().
     */
    private fun showThanks(feedback_id: String) {
        log.Log("showThanks")
        contactHelper.npsID = feedback_id
        openRating()
    }

    /**
     * Posts to the UI thread, so this can be called from network callbacks. The form is enabled
     * again so the user can retry.
     */
    fun contactUsFailed() {
        log.Log("contactUsFailed")
        mActivity?.let {
            it.runOnUiThread {
                Toast.makeText(it, R.string.contact_us_failed, Toast.LENGTH_LONG).show()
                enableViews(true)
            }
        }
    }

    /**
     * The customer services number comes from settings, not from the form.
     */
    private fun getPhoneNumber(): String {
        log.Log("getPhoneNumber")
        return settings.readString(SettingsKeys.Customer_Services_Phone)
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
     * permission is involved.
     */
    private fun onClickCall() {
        mExecutingCall = true
        val phone_no = getPhoneNumber()
        val dialString = "tel:$phone_no"
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(dialString)
        startActivity(intent)
    }

    /**
     * Checks if the email address is valid.
     */
    fun isValidEmailAddress(email: String): Boolean {
        // The pattern is compiled on every call, and matches() requires the whole string to fit.
        log.Log("isValidEmailAddress")
        val pattern = Pattern.compile(PATTERN_VALID_EMAIL_ADDRESS)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * Whole-string match against the phone pattern, so an empty string returns true.
     */
    fun isValidPhoneNumber(phone: String): Boolean {
        log.Log("isValidPhoneNumber")
        val pattern = Pattern.compile(PATTERN_VALID_PHONE_NUMBER)
        val matcher = pattern.matcher(phone)
        return matcher.matches()
    }

    /**
     * Only name, email, description, submit and call are toggled; the phone, invoice and vehicle
     * fields keep their state.
     */
    private fun enableViews(enabled: Boolean) {
        log.Log("enableViews")
        mNameView?.setEnabled(enabled)
        mEmailView?.setEnabled(enabled)
        mDescriptionView?.setEnabled(enabled)
        mSubmitButton?.setEnabled(enabled)
        mCallButton?.setEnabled(enabled)
    }

    /**
     * Runs on the UI thread so it can be called from network callbacks; with no activity it does
     * nothing.
     */
    private fun goBackToMain() {
        log.Log("goBackToMain")
        mActivity?.runOnUiThread {
            stopSpinner()
            NavigateTo(Fragments.Main_Menu)
        }
    }

    private fun selectTime()
    {

    }
}
