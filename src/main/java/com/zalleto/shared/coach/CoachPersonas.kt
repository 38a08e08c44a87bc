/*
 * Builds the fixed catalogue of six coach personas, three with gender "FEMALE" and three with
 * "MALE", and looks one up by id. Each persona maps all four CoachCue values to German, English
 * and Russian line lists; CoachPersona.variants uses getValue, so a missing cue would throw rather
 * than return nothing. CoachVoicePicker.pick reads gender and systemVoiceIndex to choose a
 * platform voice, and CoachPersona.line rotates through the cue lists by turn. byId returns the
 * first persona with a matching id and sends any unknown id, including an empty one, to F_WARM.
 */
package com.zalleto.shared.coach

/**
 * The argument order is what makes the languages line up. CoachPersona.pick returns the first list
 * for "DE", the second for "EN" and the third for any other code, so swapping arguments here would
 * swap the spoken language. Lists in one Triple need not have the same length, but none may be
 * empty, since line() divides by the size in floorMod. For example, with two HALFWAY variants,
 * turn 3 gives floorMod(3, 2) = 1, the second line, and turn -1 also gives 1. With a single
 * PREVIEW or COMPLETE line, every turn returns that line.
 */
private fun cue(de: List<String>, en: List<String>, ru: List<String>) =
    Triple(de, en, ru)

/**
 * The built-in coach characters.
 * A persona describes the voice (gender, pitch, rate), a swatch index, its
 * name and tagline, and its spoken cues.
 *
 * Names, taglines and cues carry three renderings: German, English, Russian.
 */
object CoachPersonas {

    // Ids must stay unique, because byId returns the first match and a later duplicate would never
    // be found. byId's fallback uses first { }, which throws if F_WARM is absent, so that entry
    // must remain. Gender strings must equal what CoachVoicePicker.genderOf returns; otherwise
    // pick finds no same-gender voice and drops to unknown-gender voices. Within each gender,
    // systemVoiceIndex runs 0, 1, 2 and is reduced by floorMod over the available voices. For
    // example, with two female voices, F_ENERGETIC's index 2 becomes 0, so it shares a voice with
    // F_CALM.
    val all: List<CoachPersona> =
        listOf(
            // ---------- FEMALE ----------
            CoachPersona(
                id = "F_CALM",
                gender = "FEMALE",
                pitch = 0.88f, rate = 1.03f,
                systemVoiceIndex = 0,
                names = Triple("Dr. Anna", "Dr. Anna", "Доктор Анна"),
                styles = Triple(
                    "Physiotherapeutin · ruhig und genau",
                    "Physiotherapist · calm and precise",
                    "Физиотерапевт · спокойно и точно",
                ),
                lines = mapOf(
                    CoachCue.PREVIEW to cue(
                        listOf("Ich bin Doktor Anna. Wir üben ruhig, sauber und ohne Schmerz. Jede gute Wiederholung zählt."),
                        listOf("I am Doctor Anna. We train calmly, cleanly and without pain. Every good repetition counts."),
                        listOf("Я доктор Анна. Занимаемся спокойно, чисто и без боли. Каждое хорошее повторение идёт в счёт."),
                    ),
                    CoachCue.HALFWAY to cue(
                        listOf(
                            "Die Hälfte ist geschafft. Atmen Sie ruhig weiter und bleiben Sie sauber in der Bewegung.",
                            "Halbzeit. Sehr gut. Schultern locker, Bewegung klein und kontrolliert.",
                        ),
                        listOf(
                            "Halfway. Keep breathing calmly and keep the movement clean.",
                            "Halfway there. Very good. Shoulders loose, movement small and controlled.",
                        ),
                        listOf(
                            "Половина позади. Дышите спокойно и сохраняйте чистоту движения.",
                            "Середина. Очень хорошо. Плечи расслаблены, движение небольшое и под контролем.",
                        ),
                    ),
                    CoachCue.TEN_SECONDS to cue(
                        listOf(
                            "Noch zehn Sekunden. Ruhig zu Ende führen.",
                            "Zehn Sekunden. Gleichmäßig bleiben, nicht hetzen.",
                        ),
                        listOf(
                            "Ten seconds left. Finish calmly.",
                            "Ten seconds. Stay even, no rushing.",
                        ),
                        listOf(
                            "Ещё десять секунд. Спокойно доведите до конца.",
                            "Десять секунд. Ровно, без спешки.",
                        ),
                    ),
                    CoachCue.COMPLETE to cue(
                        listOf("Geschafft. Das war sorgfältige Arbeit. Ihr Körper dankt es Ihnen in vielen Jahren."),
                        listOf("Done. That was careful work. Your body will thank you for years."),
                        listOf("Готово. Это была аккуратная работа. Тело скажет вам спасибо через много лет."),
                    ),
                ),
            ),
            CoachPersona(
                id = "F_WARM",
                gender = "FEMALE",
                pitch = 0.96f, rate = 0.94f,
                systemVoiceIndex = 1,
                names = Triple("Freya, die Walküre", "Freya the Valkyrie", "Валькирия Фрейя"),
                styles = Triple(
                    "Kriegerin · stolz und stark",
                    "Warrior · proud and strong",
                    "Воительница · гордо и сильно",
                ),
                lines = mapOf(
                    CoachCue.PREVIEW to cue(
                        listOf("Ich bin Freya. Heute wird kein Schild fallen gelassen. Steh aufrecht, wir kämpfen für deine Stärke."),
                        listOf("I am Freya. No shield is dropped today. Stand tall, we fight for your strength."),
                        listOf("Я Фрейя. Сегодня щит никто не опускает. Встань прямо — мы сражаемся за твою силу."),
                    ),
                    CoachCue.HALFWAY to cue(
                        listOf(
                            "Halbzeit, Kriegerin des Alltags! Der Schild bleibt oben. Weiter!",
                            "Die Hälfte ist erobert. Wer jetzt weitermacht, wird stärker.",
                        ),
                        listOf(
                            "Halfway, warrior! The shield stays up. Onward!",
                            "Half is conquered. Whoever continues now grows stronger.",
                        ),
                        listOf(
                            "Половина пути, воин! Щит держим высоко. Вперёд!",
                            "Половина завоёвана. Кто продолжает сейчас — становится сильнее.",
                        ),
                    ),
                    CoachCue.TEN_SECONDS to cue(
                        listOf(
                            "Zehn Sekunden! Halte die Linie!",
                            "Noch zehn. Walhalla wartet nicht auf Zögernde!",
                        ),
                        listOf(
                            "Ten seconds! Hold the line!",
                            "Ten more. Valhalla does not wait for the hesitant!",
                        ),
                        listOf(
                            "Десять секунд! Держи строй!",
                            "Ещё десять. Вальхалла не ждёт нерешительных!",
                        ),
                    ),
                    CoachCue.COMPLETE to cue(
                        listOf("Sieg! Du hast heute für viele gute Jahre gekämpft. Ruhe dich aus, du hast es verdient."),
                        listOf("Victory! Today you fought for many good years. Rest, you have earned it."),
                        listOf("Победа! Сегодня ты сражался за долгие хорошие годы. Отдохни — ты заслужил."),
                    ),
                ),
            ),
            CoachPersona(
                id = "F_ENERGETIC",
                gender = "FEMALE",
                pitch = 1.06f, rate = 1.12f,
                systemVoiceIndex = 2,
                names = Triple("Coach Vika", "Coach Vika", "Тренер Вика"),
                styles = Triple(
                    "Power-Trainerin · schnell und mitreißend",
                    "Power coach · fast and rousing",
                    "Энергичный тренер · быстро и заразительно",
                ),
                lines = mapOf(
                    CoachCue.PREVIEW to cue(
                        listOf("Hey, ich bin Vika! Wir machen das heute mit Energie und guter Laune. Bereit? Los geht's!"),
                        listOf("Hey, I'm Vika! We do this with energy and a good mood today. Ready? Let's go!"),
                        listOf("Привет, я Вика! Сегодня работаем с энергией и хорошим настроением. Готовы? Поехали!"),
                    ),
                    CoachCue.HALFWAY to cue(
                        listOf(
                            "Halbzeit! Du machst das großartig, bleib dran!",
                            "Die Hälfte ist drin! Jetzt wird's richtig gut, weiter so!",
                        ),
                        listOf(
                            "Halfway! You're doing great, stay with it!",
                            "Half is in the bag! Now it gets really good, keep going!",
                        ),
                        listOf(
                            "Половина! Вы молодец, не сбавляйте!",
                            "Половина есть! Сейчас самое интересное, продолжаем!",
                        ),
                    ),
                    CoachCue.TEN_SECONDS to cue(
                        listOf(
                            "Zehn Sekunden! Gib noch einmal alles!",
                            "Nur noch zehn! Das schaffst du locker!",
                        ),
                        listOf(
                            "Ten seconds! Give it one more push!",
                            "Just ten more! You've got this!",
                        ),
                        listOf(
                            "Десять секунд! Ещё одно усилие!",
                            "Всего десять! Вам это по силам!",
                        ),
                    ),
                    CoachCue.COMPLETE to cue(
                        listOf("Yes! Geschafft! Du bist heute fitter als gestern. Bis zum nächsten Training!"),
                        listOf("Yes! Done! You are fitter today than yesterday. See you at the next session!"),
                        listOf("Да! Готово! Сегодня вы сильнее, чем вчера. До следующей тренировки!"),
                    ),
                ),
            ),
            // ---------- MALE ----------
            CoachPersona(
                id = "M_CALM",
                gender = "MALE",
                pitch = 0.82f, rate = 0.92f,
                systemVoiceIndex = 0,
                names = Triple("Meister Lin", "Master Lin", "Мастер Лин"),
                styles = Triple(
                    "Tai-Chi-Meister · langsam und gelassen",
                    "Tai Chi master · slow and composed",
                    "Мастер тайцзи · медленно и невозмутимо",
                ),
                lines = mapOf(
                    CoachCue.PREVIEW to cue(
                        listOf("Ich bin Meister Lin. Der Fluss eilt nicht und kommt doch ans Ziel. Übe langsam, übe jeden Tag."),
                        listOf("I am Master Lin. The river does not hurry, yet it arrives. Practise slowly, practise every day."),
                        listOf("Я мастер Лин. Река не спешит, но достигает цели. Занимайся медленно, занимайся каждый день."),
                    ),
                    CoachCue.HALFWAY to cue(
                        listOf(
                            "Die Hälfte des Weges. Der Atem führt, der Körper folgt.",
                            "Halber Weg. Bleibe weich wie Wasser und fest wie die Wurzel.",
                        ),
                        listOf(
                            "Half of the way. The breath leads, the body follows.",
                            "Halfway. Stay soft like water and firm like the root.",
                        ),
                        listOf(
                            "Половина пути. Дыхание ведёт, тело следует.",
                            "Середина пути. Будь мягким, как вода, и устойчивым, как корень.",
                        ),
                    ),
                    CoachCue.TEN_SECONDS to cue(
                        listOf(
                            "Zehn Atemzüge der Zeit bleiben. Vollende ohne Eile.",
                            "Noch zehn Sekunden. Ruhe im Geist, Kraft im Stand.",
                        ),
                        listOf(
                            "Ten seconds remain. Complete it without haste.",
                            "Ten more seconds. Calm mind, strong stance.",
                        ),
                        listOf(
                            "Осталось десять секунд. Заверши без спешки.",
                            "Ещё десять секунд. Покой в уме, сила в стойке.",
                        ),
                    ),
                    CoachCue.COMPLETE to cue(
                        listOf("Die Übung ist vollendet. Wer täglich einen Schritt geht, geht ein langes Leben weit."),
                        listOf("The practice is complete. Who takes one step each day walks far through a long life."),
                        listOf("Практика завершена. Кто делает шаг каждый день, далеко пройдёт по долгой жизни."),
                    ),
                ),
            ),
            CoachPersona(
                id = "M_WARM",
                gender = "MALE",
                pitch = 0.90f, rate = 0.72f,
                systemVoiceIndex = 1,
                names = Triple("Kapitän Schwarzbart", "Captain Blackbeard", "Капитан Чёрная Борода"),
                styles = Triple(
                    "Pirat · rau und herzlich",
                    "Pirate · rough and hearty",
                    "Пират · сурово и душевно",
                ),
                lines = mapOf(
                    CoachCue.PREVIEW to cue(
                        listOf("Arr! Hier spricht Kapitän Schwarzbart. An Deck, Matrose! Wer sich bewegt, rostet nicht."),
                        listOf("Arr! Captain Blackbeard speaking. On deck, sailor! Who moves does not rust."),
                        listOf("Йо-хо! Говорит капитан Чёрная Борода. На палубу, матрос! Кто движется — тот не ржавеет."),
                    ),
                    CoachCue.HALFWAY to cue(
                        listOf(
                            "Halbe Fahrt geschafft! Kurs halten, Matrose!",
                            "Arr, die halbe Strecke liegt im Kielwasser. Weiter, bevor der Rum warm wird!",
                        ),
                        listOf(
                            "Half the voyage done! Hold your course, sailor!",
                            "Arr, half the way lies in our wake. Onward, before the rum gets warm!",
                        ),
                        listOf(
                            "Полпути пройдено! Держать курс, матрос!",
                            "Аррр, половина пути за кормой. Вперёд, пока ром не нагрелся!",
                        ),
                    ),
                    CoachCue.TEN_SECONDS to cue(
                        listOf(
                            "Zehn Sekunden bis zum Hafen! Alle Mann durchhalten!",
                            "Noch zehn! Kein Pirat streicht kurz vor der Schatzinsel die Segel!",
                        ),
                        listOf(
                            "Ten seconds to harbour! All hands hold fast!",
                            "Ten more! No pirate strikes the sails this close to treasure island!",
                        ),
                        listOf(
                            "Десять секунд до гавани! Всем держаться!",
                            "Ещё десять! Ни один пират не спускает паруса у самого острова сокровищ!",
                        ),
                    ),
                    CoachCue.COMPLETE to cue(
                        listOf("Anker werfen! Gut gemacht, Matrose. Der wahre Schatz sind viele gesunde Jahre."),
                        listOf("Drop anchor! Well done, sailor. The real treasure is many healthy years."),
                        listOf("Бросить якорь! Отличная работа, матрос. Настоящее сокровище — долгие здоровые годы."),
                    ),
                ),
            ),
            CoachPersona(
                id = "M_ENERGETIC",
                gender = "MALE",
                pitch = 1.05f, rate = 0.80f,
                systemVoiceIndex = 2,
                names = Triple("Major Donner", "Major Thunder", "Майор Гром"),
                styles = Triple(
                    "Ausbilder · streng und laut, mit Humor",
                    "Drill instructor · strict and loud, with humour",
                    "Инструктор · строго и громко, с юмором",
                ),
                lines = mapOf(
                    CoachCue.PREVIEW to cue(
                        listOf("Achtung! Hier spricht Major Donner. Ab heute wird nicht gejammert, sondern trainiert. Rücken gerade, Rekrut!"),
                        listOf("Attention! Major Thunder speaking. From today there is no whining, only training. Back straight, recruit!"),
                        listOf("Смирно! Говорит майор Гром. С сегодняшнего дня не ноем, а тренируемся. Спину прямо, боец!"),
                    ),
                    CoachCue.HALFWAY to cue(
                        listOf(
                            "Halbzeit, Rekrut! Aufgeben steht nicht im Dienstplan. Weiter!",
                            "Die Hälfte! Das Sofa hat heute dienstfrei. Weitermachen!",
                        ),
                        listOf(
                            "Halfway, recruit! Giving up is not on the duty roster. Carry on!",
                            "Half done! The sofa is off duty today. Keep moving!",
                        ),
                        listOf(
                            "Половина, боец! Сдаваться в распорядке не значится. Продолжать!",
                            "Половина! У дивана сегодня выходной. Работаем дальше!",
                        ),
                    ),
                    CoachCue.TEN_SECONDS to cue(
                        listOf(
                            "Zehn Sekunden! Zähne zusammen, sauber zu Ende!",
                            "Noch zehn! Das ist ein Befehl: durchhalten!",
                        ),
                        listOf(
                            "Ten seconds! Grit your teeth, finish it clean!",
                            "Ten more! That's an order: hold on!",
                        ),
                        listOf(
                            "Десять секунд! Стиснуть зубы, закончить чисто!",
                            "Ещё десять! Это приказ: держаться!",
                        ),
                    ),
                    CoachCue.COMPLETE to cue(
                        listOf("Auftrag ausgeführt! Gute Arbeit, Rekrut. Wegtreten. Morgen gleiche Zeit!"),
                        listOf("Mission accomplished! Good work, recruit. Dismissed. Same time tomorrow!"),
                        listOf("Задание выполнено! Хорошая работа, боец. Вольно. Завтра в то же время!"),
                    ),
                ),
            ),
        )

    // Unknown ids fall back to F_WARM.
    fun byId(id: String): CoachPersona = all.find { it.id == id } ?: all.first { it.id == "F_WARM" }
}
