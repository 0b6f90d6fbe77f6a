package com.brivitra.patientengagement.core.component

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * Component API for visits: launch bundles, visit, encounter and list fragments, access checks and
 * deep link handling.
 */
interface IVisitsComponentAPI : IComponentAPI {
    /**
     * encodedParameters is an untyped list passed into the launch bundle.
     */
    fun buildLaunchBundle(
        patientContext: PatientContext,
        context: Context,
        activityTitle: String,
        encodedParameters: List<*>
    ): Bundle

    /**
     * Returns the title for the visits component.
     */
    fun getTitle(): String

    /**
     * 返回给定患者、[dcsID]和组织的访问[Fragment]。
     * @param patientContext - 查询所代表的[PatientContext]
     * @param dcsID - 访问的标识符
     * @param orgID - 组织的标识符
     * @return - 显示访问信息的[Fragment]
     */
    fun getVisitFragment(
        patientContext: PatientContext,
        dcsID: String,
        orgID: String
    ): Fragment

    /**
     * 根据提供的[EncounterContext]，返回访问信息[Fragment].
     *
     * @param encounterContext - [EncounterContext] of the visit
     * @param activityTitle The title of the activity where this fragment is loaded.
     * @return - [Fragment]，显示有关访问的信息。
     */
    fun getEncounterFragment(encounterContext: EncounterContext, activityTitle: String): Fragment?
    /**
     * Returns the fragment that lists the visits for a patient under the given title.
     */
    fun getVisitListFragment(patientContext: PatientContext, activityTitle: String): Fragment

    /**
     * 检查查询组件的[EncounterContext]
     * @return - 是否满足数据访问的[ComponentAccessResult]的表示
     */
    fun checkEncounterAccess(
        encounterContext: EncounterContext
    ): ComponentAccessResult

    /**
     * 返回显示访问信息的[Fragment]，可选择是否显示标题。
     */
    fun getVisitFragmentWithHeader(
        encounterContext: EncounterContext,
        showHeader: Boolean,
        activityTitle: String
    ): Fragment

    /**
     * 获取此特定组件API的组件Id
     */
    fun getComponentId(): String

    /**
     * 获取给定[EncounterContext]的Encounter访问权限。
     *
     * @param encounterContext - 访问所属的[EncounterContext]
     * @return [ComponentAccessResult] - 访问权限
     */
    fun getEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult

    /**
     * 确定组件是否处理给定的[deepLinkUrl]。
     * @param deepLinkUrl  - 该URL确定此方法要查询的特定深链接。
     * @return - 一个布尔值指示该微型应用程序是否支持深层链接。
     */
    fun canHandleDeepLink(deepLinkUrl: String): Boolean

    /**
     * 确定组件是否处理给定的[patientContext]和[deepLinkUrl]。
     * @param patientContext - [PatientContext]来处理这个深链接： [deepLinkUrl]
     * @param deepLinkUrl  - 该URL确定此方法要查询的特定深链接。
     * @return - A [Boolean] 指示指定的[deepLinkUrl]是否可以由迷你应用程序处理。
     */
    fun canHandlePatientDeepLink(patientContext: PatientContext, deepLinkUrl: String): Boolean

    /**
     * The key of the launch parameter that selects the page mode of the visits list.
     */
    fun getPageModeParameterKey(): String

    /**
     * The key of the launch parameter that flags a launch from another component.
     */
    fun getFlagParameterKey(): String

}
