package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * 组件API，用于为"清单"呼叫创建片段
 */
interface IChecklistComponentAPI : IComponentAPI {
    /**
     * 在Checklist的活动中使用片段创建者对象
     * @param encounterContext - 相关状态
     * @param activityTitle - 要在标题中显示的字符串
     * @param buttonStyle - [MyChartWebViewFragment]的按钮样式
     * @return - 清单片段，没有就诊时为null
     */
    fun getChecklistFragment(
        encounterContext: EncounterContext,
        activityTitle: String,
        buttonStyle: MyChartWebViewFragment.ButtonStyle
    ): Fragment?

    /**
     * 检查查询组件的[EncounterContext]
     * @return - 是否满足数据访问的[ComponentAccessResult]的表示
     */
    fun checkAccess(
        encounterContext: EncounterContext
    ): ComponentAccessResult
}
