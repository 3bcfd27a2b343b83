/*
 * Builds the sound-effects screen and keeps the effects attached to the player's audio session.
 * onCreateView first makes or reuses the effects, then wires each control, hiding any control
 * whose effect is null. Each control writes its value straight to the effect and to
 * SharedPreferences. On the next opening the stored values are put back into the effects before
 * the controls show them. The four effects and their session are companion fields shared by every
 * instance of the fragment.
 */
package com.jalretor.india.eq

import android.content.Context
import android.content.SharedPreferences
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import coders.hub.tamil.fm.radio.R
import com.jalretor.india.player.AppSettings
import com.jalretor.india.service.MediaPlayerService

/**
 * Sets the sound of what MediaPlayerService plays: equalizer presets and band levels, bass boost,
 * virtualizer and preset reverb on its audio session. Each choice is kept in the fm_radio
 * preferences and applied again when the screen opens. The effects live in the companion, so they
 * keep working after the screen closes; an effect the device can't create is left out.
 */
class EqualizerFragment : Fragment() {

    private lateinit var preferences: SharedPreferences
    /**
     * Kept in band order, so a list index is the band number when a preset moves the sliders.
     */
    private val bandBars = ArrayList<SeekBar>()
    /** The preset the spinner shows; a selection of that same position is not applied again. */
    private var shownPreset = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_equalizer, container, false)
        preferences = requireContext().getSharedPreferences(AppSettings.fmRadioTag, Context.MODE_PRIVATE)
        // Must run before the setup calls, because they read the companion fields it fills.
        createEffects()
        setupEqualizer(view)
        // A null effect gives a null setter, and setupStrength then hides the slider and its
        // label.
        setupStrength(view.findViewById(R.id.eq_bass_boost)!!, view.findViewById(R.id.eq_bass_boost_label)!!,
            AppSettings.bassBoostMaxStrength, AppSettings.bassBoostKey, bassBoost?.let { it::setStrength })
        setupStrength(view.findViewById(R.id.eq_virtualizer)!!, view.findViewById(R.id.eq_virtualizer_label)!!,
            AppSettings.virtualizerMaxStrength, AppSettings.virtualBoostKey, virtualizer?.let { it::setStrength })
        setupReverb(view)
        return view
    }

    /** Creates the effects on the service's audio session, unless they are already on it. */
    private fun createEffects() {
        val session = MediaPlayerService.audioSessionId
        // Effects already made for this session are kept when the screen opens again. With no
        // service running the session reads 0, which still differs from the starting -1, so the
        // first opening always creates them.
        if (session == effectSession) return
        equalizer?.release()
        bassBoost?.release()
        virtualizer?.release()
        presetReverb?.release()
        // Priority 0 is the normal priority. Each effect is created on its own, so a device that
        // refuses one still gets the others.
        equalizer = create { Equalizer(0, session) }
        bassBoost = create { BassBoost(0, session) }
        virtualizer = create { Virtualizer(0, session) }
        presetReverb = create { PresetReverb(0, session) }
        effectSession = session
    }

    /**
     * An exception while constructing or enabling gives null, which the setup methods treat as an
     * effect the device lacks.
     */
    private fun <T : android.media.audiofx.AudioEffect> create(make: () -> T): T? = try {
        make().apply { setEnabled(true) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** The presets and band sliders; an equalizer that can't be made or read is left out. */
    private fun setupEqualizer(view: View) {
        val presetSpinner = view.findViewById<Spinner>(R.id.eq_preset_spinner)!!
        val bands = view.findViewById<LinearLayout>(R.id.eq_bands)!!
        val eq = equalizer
        if (eq != null) {
            // Reading band or preset data can throw too; the controls are then hidden, just as
            // when no equalizer exists.
            try {
                setupEqualizer(eq, presetSpinner, bands)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        presetSpinner.visibility = View.GONE
        bands.visibility = View.GONE
        view.findViewById<View>(R.id.eq_preset_label)!!.visibility = View.GONE
    }

    private fun setupEqualizer(eq: Equalizer, presetSpinner: Spinner, bands: LinearLayout) {
        // Band levels are millibels. For example, a range of -1500 to 1500 gives a slider from 0
        // to 3000, and slider position p stands for level p + min.
        val min = eq.bandLevelRange[0]
        val max = eq.bandLevelRange[1]
        val savedPreset = preferences.getInt(AppSettings.presetKey, -1)
        // The preset is applied first, so each band with a stored level then overrides the
        // preset's value for that band.
        if (savedPreset in 0 until eq.numberOfPresets) eq.usePreset(savedPreset.toShort())

        for (band in 0 until eq.numberOfBands) {
            val key = AppSettings.levelKey + band
            // Only bands the user has moved have a key. The others keep the level from the preset
            // or the device.
            if (preferences.contains(key)) eq.setBandLevel(band.toShort(), preferences.getInt(key, 0).toShort())
            val label = TextView(context)
            // getCenterFreq returns milliHertz, hence the division by 1000.
            label.text = "${eq.getCenterFreq(band.toShort()) / 1000} Hz"
            bands.addView(label)
            val bar = SeekBar(context)
            bar.max = max - min
            // Set from the effect's actual level after the preset and stored levels are applied.
            // The listener is attached only afterwards, so this does not write back to the
            // preferences.
            bar.progress = eq.getBandLevel(band.toShort()) - min
            bar.onChange { progress ->
                eq.setBandLevel(band.toShort(), (progress + min).toShort())
                preferences.edit().putInt(key, progress + min).apply()
            }
            bands.addView(bar)
            bandBars.add(bar)
        }

        presetSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
            (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) })
        // With no valid saved preset the spinner stays at position 0. shownPreset records that
        // position without preset 0 being applied.
        if (savedPreset in 0 until eq.numberOfPresets) presetSpinner.setSelection(savedPreset)
        shownPreset = presetSpinner.selectedItemPosition
        presetSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The spinner reports its first selection once it is laid out. Matching
                // shownPreset stops that report from replacing the band levels loaded above.
                if (position == shownPreset) return
                shownPreset = position
                eq.usePreset(position.toShort())
                preferences.edit().putInt(AppSettings.presetKey, position).apply()
                // Moving the sliders also stores the preset's levels as the band levels.
                for (band in bandBars.indices) bandBars[band].progress = eq.getBandLevel(band.toShort()) - min
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** A strength slider (bass boost, virtualizer) from 0 to max, kept under key. */
    private fun setupStrength(bar: SeekBar, label: View, max: Short, key: String, setStrength: ((Short) -> Unit)?) {
        if (setStrength == null) {
            bar.visibility = View.GONE
            label.visibility = View.GONE
            return
        }
        bar.max = max.toInt()
        // Defaults to 0 when nothing is stored. The value is applied at once, so reopening the
        // screen also restores the effect's strength.
        bar.progress = preferences.getInt(key, 0)
        setStrength(bar.progress.toShort())
        bar.onChange { progress ->
            setStrength(progress.toShort())
            preferences.edit().putInt(key, progress).apply()
        }
    }

    private fun setupReverb(view: View) {
        val reverbSpinner = view.findViewById<Spinner>(R.id.eq_reverb_spinner)!!
        val reverb = presetReverb
        if (reverb == null) {
            reverbSpinner.visibility = View.GONE
            view.findViewById<View>(R.id.eq_reverb_label)!!.visibility = View.GONE
            return
        }
        reverbSpinner.adapter = ArrayAdapter.createFromResource(requireContext(), R.array.eq_reverb_presets,
            android.R.layout.simple_spinner_dropdown_item)
        // Defaults to PRESET_NONE. The stored number serves as both the preset and the spinner
        // position, so each position in eq_reverb_presets is taken as the preset with that number.
        val saved = preferences.getInt(AppSettings.presetReverbKey, PresetReverb.PRESET_NONE.toInt())
        reverb.preset = saved.toShort()
        // The first selection report after layout stores and applies the same value again, which
        // changes nothing.
        reverbSpinner.setSelection(saved)
        reverbSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                reverb.preset = position.toShort()
                preferences.edit().putInt(AppSettings.presetReverbKey, position).apply()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Every progress change runs action, whether from the user or from code, so setting progress
     * in code also stores the value.
     */
    private fun SeekBar.onChange(action: (Int) -> Unit) = setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = action(progress)
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })

    companion object {
        // These outlive each fragment instance. They are released only in createEffects, when a
        // different session replaces them.
        var equalizer: Equalizer? = null
        var bassBoost: BassBoost? = null
        var virtualizer: Virtualizer? = null
        var presetReverb: PresetReverb? = null
        /** The audio session the effects are on; -1 before any are made. */
        private var effectSession = -1
    }
}
