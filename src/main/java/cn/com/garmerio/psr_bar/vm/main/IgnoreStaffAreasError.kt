package cn.com.garmerio.psr_bar.vm.main

// Failures of the staff-area lookup are swallowed; the flow then ends without emitting.
internal suspend fun ignoreStaffAreasError(_e: Throwable?) = Unit
