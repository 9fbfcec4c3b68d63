/*
 * Names the four chart display modes: bar, donut, timeline and list.
 */
package com.example.ui.screens

enum class ChartViewType { BAR, DONUT, TIMELINE, LIST }
