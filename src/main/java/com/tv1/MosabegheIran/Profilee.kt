/*
 * Shows and edits a user profile (name, age, sex, education, province), loads any saved copy from
 * the server and sends edits back with Volley. On creation the screen posts the stored hash to the
 * sprofile endpoint; if a record comes back, it is cached in VolleySingleton and copied into the
 * form. The fields sex, education and provincee are set by the radio group and spinner listeners,
 * and the submit button's validation reads them. A valid form must pass a confirmation dialog
 * before saveProfile posts it to Eprofile. The exit button clears the session from VolleySingleton
 * and shared preferences, then opens SignIn.
 */
package com.tv1.MosabegheIran

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import kotlinx.android.synthetic.main.activity_page2.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that holds the form's current choices in fields, so listeners, validation and the save
 * request all see the same values.
 */
class Profilee : AppCompatActivity() {

    var etminansabt:Int = 0
    /**
     * The sex code is "0" until a choice is made, "1" for male and "2" for female; validation
     * rejects "0". provincee holds the province name as shown in the spinner, and education holds
     * the selected spinner position as a string.
     */
    var sex:String = "0"
    var provincee:String = ""
    var education:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null action bar makes !! throw, and the catch swallows it, so the screen still loads
        // without one.
        try {
            supportActionBar!!.hide()
        } catch (e: NullPointerException) {
        }

        setContentView(R.layout.activity_page2)
        setTitle("مشخصات من")

        findViewById<Button>(R.id.Sabtemoshakhasat).setOnClickListener {
            val intent: Intent = Intent(this, Tapkon::class.java)
            startActivity(intent)
        }

        // Entry 0 is a placeholder, and education is saved as the position, so "لیسانس" is saved
        // as "4" and the placeholder as "0", which validation rejects.
        val educations = arrayOf("انتخاب کنید                         ", "دیپلم", "زیردیپلم", "فوق دیپلم", "لیسانس", "فوق لیسانس", "دکتری")
        val educationAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, educations)
        educationAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinner.setAdapter(educationAdapter)

        // Provinces are saved by name, not by index, and restored with indexOf, so the spelling
        // here must match what the server returns.
        val provinces = arrayOf("انتخاب کنید                         ", "آذربایجان شرقی", "آذربایجان غربی", "اردبیل", "اصفهان","البرز","ایلام", "بوشهر", "تهران", "چهارمحال و بختیاری", "خراسان جنوبی", "خراسان رضوی", "خراسان شمالی", "خوزستان", "زنجان", "سمنان", "سیستان و بلوچستان", "فارس", "قزوین", "قم","کردستان", "کرمان", "کرمانشاه", "کهگیلویه و بویراحمد", "گلستان", "گیلان", "لرستان", "مازندران","مرکزی", "هرمزگان", "همدان", "یزد")
        val provinceAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, provinces)
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinner2.setAdapter(provinceAdapter)
        spinner2.onItemSelectedListener  = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                provincee = provinces[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }



        // Copies the cached profile into the form, but only when a name is cached. A sex code
        // other than "1" or "2" leaves both radio buttons as they were.
        fun showPrevious(): Unit {
            if (VolleySingleton.profile_name != ""){
                findViewById<EditText>(R.id.editText2).setText(VolleySingleton.profile_name)
                findViewById<EditText>(R.id.editText).setText(VolleySingleton.profile_age)
                Log.d("MyApp",VolleySingleton.profile_sex )
                if (VolleySingleton.profile_sex == "1"){
                    findViewById<RadioButton>(R.id.male).isChecked = true
                    findViewById<RadioButton>(R.id.female).isChecked = false
                }else if (VolleySingleton.profile_sex == "2"){
                    findViewById<RadioButton>(R.id.male).isChecked = false
                    findViewById<RadioButton>(R.id.female).isChecked = true
                }
                // Education comes back as the saved position, so "4" reselects لیسانس.
                findViewById<Spinner>(R.id.spinner).setSelection(Integer.parseInt(VolleySingleton.profile_education))
                findViewById<Spinner>(R.id.spinner2).setSelection(provinces.indexOf(VolleySingleton.profile_province))
                // Sets the fields directly so validation sees the restored values even if the
                // spinner and radio listeners have not yet fired for them.
                sex = VolleySingleton.profile_sex
                education = VolleySingleton.profile_education
                provincee = VolleySingleton.profile_province
            }
        }

        // Locks the submit button and shows its progress spinner while the stored profile is
        // fetched. Both callbacks unlock the button and restore its label.
        fun loadProfile(): Unit {
            findViewById<Button>(R.id.Sabtemoshakhasat).isEnabled = false
            findViewById<Button>(R.id.Sabtemoshakhasat).isClickable = false
            bindProgressButton(findViewById<Button>(R.id.Sabtemoshakhasat))
            findViewById<Button>(R.id.Sabtemoshakhasat).showProgress {
                progressColor = Color.WHITE
            }
            var params = JSONObject()
            params.put("v2",VolleySingleton.makeHash)
            // The server answers with Message "No Records" when nothing is saved. Otherwise the
            // response holds the profile fields, which are cached in VolleySingleton and then
            // shown in the form.
            val jsonObjReq = JsonObjectRequest(Request.Method.POST,
                "https://api.quizshow.example/users/sprofile", params,
                Response.Listener<JSONObject> { response ->
                    findViewById<Button>(R.id.Sabtemoshakhasat).hideProgress("ثبت مشخصات")
                    findViewById<Button>(R.id.Sabtemoshakhasat).isClickable = true
                    findViewById<Button>(R.id.Sabtemoshakhasat).isEnabled = true
                    Log.d("MyApp",">> " + response.toString() )
                    try {
                        // A missing key makes getString throw JSONException, and the catch reports
                        // a server problem. The catch applies to both the Message key and each
                        // profile key.
                        if (response.getString("Message").toString() == "No Records"){
                            Toast.makeText(applicationContext, "لطفا مشخصات خود را به دقت وارد کنید.", Toast.LENGTH_LONG).show()
                        }else{
                            VolleySingleton.profile_name = response.getString("name").toString()
                            VolleySingleton.profile_nationalcode = response.getString("nationalcode").toString()
                            VolleySingleton.profile_sex = response.getString("sex").toString()
                            VolleySingleton.profile_age = response.getString("age").toString()
                            VolleySingleton.profile_province = response.getString("province").toString()
                            VolleySingleton.profile_education = response.getString("education").toString()
                            Toast.makeText(applicationContext, "مشخصات شما قبلا ثبت شده است.", Toast.LENGTH_LONG).show()
                            showPrevious()
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(applicationContext, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    findViewById<Button>(R.id.Sabtemoshakhasat).hideProgress("ثبت مشخصات")
                    findViewById<Button>(R.id.Sabtemoshakhasat).isClickable = true
                    findViewById<Button>(R.id.Sabtemoshakhasat).isEnabled = true
                    Toast.makeText(applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
                }
            )
            VolleySingleton.instance!!.addToRequestQueue(jsonObjReq)
        }

        // Runs once per onCreate. The reply arrives asynchronously, after the listeners below are
        // registered.
        loadProfile()

        // Any checked button whose label is not "خانم" counts as male ("1").
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkId ->
            val radio: RadioButton = findViewById(checkId)
            if(radio.text.toString() == "خانم"){sex = "2"}else{sex = "1"}
            Log.d("MyApp",sex)
        }

        // Stores the raw position, so choosing the placeholder gives "0" again and fails
        // validation.
        spinner.onItemSelectedListener  = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                education = position.toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Checks in a fixed order (name, age, sex, education, province), and the first failure
        // shows its dialog code, 1 to 5. Only a fully valid form reaches the confirmation dialog.
        findViewById<Button>(R.id.Sabtemoshakhasat).setOnClickListener {

            if (editText2.text.toString() == "") {
                showMessage(1)
            } else if (editText.text.toString() == "") {
                Log.d("MyApp", "try2")
                showMessage(2)
            } else if (sex == "0"){
                Log.d("MyApp", "try3")
                showMessage(3)
            } else if (education == "0"){
                Log.d("MyApp", "try4")
                showMessage(4)
            } else if (provincee.trim() == "انتخاب کنید"){
                // the placeholder entry is padded with spaces for the spinner width
                Log.d("MyApp", "try5")
                showMessage(5)
            } else {showEtminan()}
        }

        findViewById<Button>(R.id.khorooj).setOnClickListener {
            khoroojEtminan()
        }
    }

    /**
     * Posts the form to Eprofile: v2 is the stored hash, v3 the name, v5 the sex code, v6 the age,
     * v7 the province name and v8 the education position.
     */
    fun saveProfile(): Unit {
        findViewById<Button>(R.id.Sabtemoshakhasat).isEnabled = false
        bindProgressButton(findViewById<Button>(R.id.Sabtemoshakhasat))
        findViewById<Button>(R.id.Sabtemoshakhasat).showProgress {
            progressColor = Color.WHITE
        }
        var params = JSONObject()
        params.put("v2",VolleySingleton.makeHash)
        params.put("v3",editText2.text)
        params.put("v4","1")
        params.put("v5",sex)
        params.put("v6",editText.text)
        params.put("v7",provincee)
        params.put("v8",education)
        val jsonObjReq = JsonObjectRequest(Request.Method.POST,
            "https://api.quizshow.example/users/Eprofile", params,
            Response.Listener<JSONObject> { response ->
                findViewById<Button>(R.id.Sabtemoshakhasat).hideProgress("ثبت مشخصات")
                findViewById<Button>(R.id.Sabtemoshakhasat).isClickable = true
                findViewById<Button>(R.id.Sabtemoshakhasat).isEnabled = true
                Log.d("MyApp",">> " + response.toString() )
                try {
                    // Only Message "Updated" counts as success and opens Tapkon. Any other message
                    // shows a generic error toast.
                    if (response.getString("Message").toString() == "Updated"){
                        val intent: Intent = Intent(this, Tapkon::class.java)
                        startActivity(intent)
                        Toast.makeText(applicationContext, "مشخصات شما با موفقیت ثبت شد.", Toast.LENGTH_LONG).show()
                    }else{
                        Toast.makeText(applicationContext, "مشکلی پیش آمده", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    Toast.makeText(applicationContext, "مشکل در ارتباط با سرور", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                findViewById<Button>(R.id.Sabtemoshakhasat).hideProgress("ثبت مشخصات")
                findViewById<Button>(R.id.Sabtemoshakhasat).isClickable = true
                findViewById<Button>(R.id.Sabtemoshakhasat).isEnabled = true
                Toast.makeText(applicationContext, "عدم دسترسی به اینترنت", Toast.LENGTH_LONG).show()
            }
        )
        VolleySingleton.instance!!.addToRequestQueue(jsonObjReq)
    }

    /**
     * The codes match the order of the validation checks in the submit listener. A code outside 1
     * to 5 gives a dialog with a title and no message.
     */
    fun showMessage(code: Int){
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("مشخصات فردی را بطور کامل وارد کنید.")
        if (code == 1){dialogBuilder.setMessage("لطفا نام و نام خانوادگی خود را وارد کنید.")}
        if (code == 2){dialogBuilder.setMessage("لطفا سن خود را به درستی وارد کنید.")}
        if (code == 3){dialogBuilder.setMessage("لطفا جنسیت خود را انتخاب کنید.")}
        if (code == 4){dialogBuilder.setMessage("لطفا تحصیلات خود را انتخاب کنید.")}
        if (code == 5){dialogBuilder.setMessage("لطفا استان خود را انتخاب کنید.")}
        dialogBuilder.setPositiveButton("باشه", DialogInterface.OnClickListener {dialog, id ->
        })
        var confirmDialog = dialogBuilder.create()
        confirmDialog.show()
    }

    /**
     * The positive button is the only route to saveProfile. The negative button just closes the
     * dialog with a reminder toast.
     */
    fun showEtminan(): Unit {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("از صحت اطلاعات وارد شده اطمینان دارید؟")
        dialogBuilder.setMessage("در صورت هرگونه مغایرت، گروه شما نمی تواند در مسابقه تلویزیونی شرکت کند.")
        dialogBuilder.setPositiveButton("بله", DialogInterface.OnClickListener {dialog, id ->
                saveProfile()
        })

        dialogBuilder.setNegativeButton("بررسی مجدد", DialogInterface.OnClickListener {dialog, id ->
               Toast.makeText(applicationContext,"مشخصات را به دقت بررسی کنید.",Toast.LENGTH_SHORT).show()
        })
        var confirmDialog = dialogBuilder.create()
            confirmDialog.show()

    }

    /**
     * On confirmation, resets the session values held in VolleySingleton, including the question
     * counters (soalNumberr back to 0 and soalTotal back to 3).
     */
    fun khoroojEtminan(): Unit {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("آیا می خواهید از حساب کاربری خود خارج شوید؟")
        dialogBuilder.setMessage("چنانچه از حساب کاربری خود خارج شوید برای ورود دوباره باید مجددا شماره همراه خود را وارید کنید.  دقت کنید که هر شماره فقط از یک تلفن همراه می تواند از این برنامه استفاده کند.")
        dialogBuilder.setPositiveButton("خروج", DialogInterface.OnClickListener {dialog, id ->
            Log.d("MyApp","0")
            VolleySingleton.globalVar  = null
            VolleySingleton.phoneeNumberr = ""
            VolleySingleton.makeHash = ""

            VolleySingleton.soalNumberr = 0
            VolleySingleton.soalTotal = 3


            VolleySingleton.androididd = ""
            VolleySingleton.makeHash = ""
            VolleySingleton.p1id = ""
            VolleySingleton.p2id = ""
            VolleySingleton.p3id = ""
            VolleySingleton.p4id = ""
            VolleySingleton.p1status = ""
            VolleySingleton.p2status = ""
            VolleySingleton.p3status = ""
            VolleySingleton.p4status = ""

            // The stored phone, hash and android id are overwritten with empty strings rather than
            // removed, and apply writes them asynchronously before SignIn is opened.
            val sp = getSharedPreferences("mypref", Context.MODE_PRIVATE)
            val editor=sp.edit()
            Log.d("MyApp","1")
            editor.putString("phoneP", "")
            editor.putString("hashP","")
            editor.putString("androididP","")
            editor.apply()
            Log.d("MyApp","2")
            val intent: Intent = Intent(this, SignIn::class.java)
            startActivity(intent)
            Log.d("MyApp","3")

        })
        dialogBuilder.setNegativeButton("انصرف", DialogInterface.OnClickListener {dialog, id ->
        })
        var confirmDialog = dialogBuilder.create()
        confirmDialog.show()
    }
}
