package com.zalleto.app.data.nutrition

import java.time.LocalTime

/** Local time-of-day to its default meal: breakfast till 10:30, lunch till 14:30, dinner from 17:00 till 21:30, snack otherwise. */
fun mealFor(time: LocalTime): Meal = when {
  time.isBefore(LocalTime.of(10, 30)) -> Meal.BREAKFAST
  time.isBefore(LocalTime.of(14, 30)) -> Meal.LUNCH
  // Bounds are exclusive: 10:30 is lunch, and 14:30 to 16:59 is snack.
  time.isBefore(LocalTime.of(17, 0)) -> Meal.SNACK
  time.isBefore(LocalTime.of(21, 30)) -> Meal.DINNER
  else -> Meal.SNACK
}
