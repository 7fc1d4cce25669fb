package cn.com.garmerio.psr_bar.ui.components
