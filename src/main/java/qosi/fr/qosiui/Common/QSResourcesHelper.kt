/*
 * Turns result categories, test action types and network families into icons: each method switches
 * on its argument to pick a drawable resource id and loads it, through the framework call on API
 * 21 (LOLLIPOP) and later and through ContextCompat before that. The object keeps no state and its
 * methods never call one another, so they can be used in any order; each takes a Context only to
 * resolve resources and returns the Drawable as nullable. The two getTestIcon overloads switch on
 * the same type but keep separate tables, so their mappings can differ.
 */
package qosi.fr.qosiui.Common

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import qosi.fr.qosiui.R
import qosi.fr.qosiui.Results.QSResultsViewModel.ResultCategory
import melnenix.TestModule.Model.QSAction
import melnenix.TestModule.Model.QSActionType
import melnenix.TestModule.Model.QSNetworkFamily

object QSResourcesHelper {
    /**
     * The when has no else branch, so as an expression it must cover every ResultCategory value; a
     * value added to ResultCategory fails compilation until a branch is added here.
     */
    fun getCategoryIcon(context : Context, category: ResultCategory) : Drawable? {
        return  when (category) {

            ResultCategory.web -> {
                // Context.getDrawable(int) only exists from API 21 and resolves the drawable with
                // the context's theme; on older releases ContextCompat.getDrawable takes its
                // place. The same split repeats in every branch of this object.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.results_web_icon)
                } else ContextCompat.getDrawable(context, R.drawable.results_web_icon)
            }

            ResultCategory.streaming -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.results_youtube_icon)
                } else ContextCompat.getDrawable(context, R.drawable.results_youtube_icon)
            }
            ResultCategory.transfer -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.results_transert_icon)
                } else ContextCompat.getDrawable(context, R.drawable.results_transert_icon)
            }
            ResultCategory.global -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.results_global_icon)
                } else ContextCompat.getDrawable(context, R.drawable.results_global_icon)
            }
        }
    }

    /**
     * Reads only action.type. It handles the same types as the QSActionType overload below plus
     * sms and twitterPost, which get action_msg_icon here; for example an sms action yields
     * action_msg_icon, while getTestIcon(context, QSActionType.sms) yields action_latency_icon
     * through that overload's else branch.
     */
    fun getTestIcon (context : Context, action: QSAction) : Drawable? {
        return  when (action.type) {

            QSActionType.download, QSActionType.request -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_dl_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_dl_icon)
            }

            // stream and youtube share one icon, while streaming has its own branch below with a
            // different resource.
            QSActionType.stream, QSActionType.youtube -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_youtube_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_youtube_icon)
            }

            QSActionType.streaming -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_streaming_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_streaming_icon)
            }

            QSActionType.sms, QSActionType.twitterPost -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_msg_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_msg_icon)
            }

            QSActionType.web -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_web_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_web_icon)
            }
            QSActionType.latency, QSActionType.ping, QSActionType.pingTCP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_latency_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_latency_icon)
            }

            QSActionType.uploadGenerated, QSActionType.uploadEmbedded -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_ul_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_ul_icon)
            }
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_latency_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_latency_icon)
            }
        }
    }

    /**
     * Same mapping as the QSAction overload except that sms and twitterPost have no branch here
     * and reach the else branch. Callers holding only a type, not a QSAction, use this one; a
     * mapping change meant for both must be made in both.
     */
    fun getTestIcon (context : Context, actionType: QSActionType) : Drawable? {
        return  when (actionType) {

            QSActionType.download, QSActionType.request -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_dl_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_dl_icon)
            }

            QSActionType.stream, QSActionType.youtube -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_youtube_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_youtube_icon)
            }

            QSActionType.streaming -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_streaming_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_streaming_icon)
            }

            QSActionType.web -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_web_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_web_icon)
            }
            QSActionType.latency, QSActionType.ping, QSActionType.pingTCP -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_latency_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_latency_icon)
            }

            QSActionType.uploadGenerated, QSActionType.uploadEmbedded -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_ul_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_ul_icon)
            }
            else -> {
                // Catches sms, twitterPost and every other type without a branch above, all drawn
                // with the latency icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.action_latency_icon)
                } else ContextCompat.getDrawable(context, R.drawable.action_latency_icon)
            }
        }
    }

    /**
     * Draws from the details_ icon set rather than the action_ set used by getTestIcon, and groups
     * stream, youtube and streaming under one icon where getTestIcon gives streaming its own.
     */
    fun getResultIcon (context: Context, actionType: QSActionType) : Drawable? {
       return when (actionType) {
            QSActionType.stream, QSActionType.youtube , QSActionType.streaming-> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.details_youtube_icon)
                } else ContextCompat.getDrawable(context, R.drawable.details_youtube_icon)
            }
              QSActionType.download, QSActionType.request -> {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      context.getDrawable(R.drawable.details_dl_icon)
                  } else ContextCompat.getDrawable(context, R.drawable.details_dl_icon)
              }
            QSActionType.web -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.details_web_icon)
                } else ContextCompat.getDrawable(context, R.drawable.details_web_icon)
            }
            QSActionType.uploadGenerated, QSActionType.uploadEmbedded -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.details_ul_icon)
                } else ContextCompat.getDrawable(context, R.drawable.details_ul_icon)
            }
            else -> {
                // Types without a branch above end here, including latency, ping, pingTCP, sms and
                // twitterPost; for example QSActionType.ping yields disclosure_down.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getDrawable(R.drawable.disclosure_down)
                } else ContextCompat.getDrawable(context, R.drawable.disclosure_down)
            }
        }
    }

    /**
     * No else branch: the when must name every QSNetworkFamily value, so a new family fails
     * compilation until mapped. Only the four generation families get distinct icons and every
     * other family shares techno_wifi_icon, e.g. _3GFamily gives techno_3g_icon but cellularFamily
     * gives techno_wifi_icon.
     */
    fun getTechnoIcon (context: Context, technoFamily: QSNetworkFamily) : Drawable? {
        return when (technoFamily) {
            QSNetworkFamily._5GFamily -> {
                // Unlike the other methods, the API 21+ path here goes through
                // Resources.getDrawable with a null theme, so theme attributes in the drawable are
                // not resolved against the context's theme as Context.getDrawable would do.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.techno_5g_icon, null)
                } else ContextCompat.getDrawable(context, R.drawable.techno_5g_icon)
            }
            QSNetworkFamily._4GFamily -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.techno_4g_icon, null)
                } else ContextCompat.getDrawable(context, R.drawable.techno_4g_icon)
            }
            QSNetworkFamily._3GFamily -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.techno_3g_icon, null)
                } else ContextCompat.getDrawable(context, R.drawable.techno_3g_icon)
            }
            QSNetworkFamily._2GFamily -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.techno_2g_icon, null)
                } else ContextCompat.getDrawable(context, R.drawable.techno_2g_icon)
            }
            QSNetworkFamily.wifiFamily, QSNetworkFamily.cellularFamily, QSNetworkFamily.isho, QSNetworkFamily.unknownFamily, QSNetworkFamily.notavailableFamily -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.techno_wifi_icon, null)
                } else ContextCompat.getDrawable(context, R.drawable.techno_wifi_icon)
            }
            // Kept as its own branch but loads the same resource as the group above, so
            // ethernetFamily and wifiFamily get identical icons.
            QSNetworkFamily.ethernetFamily -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.resources.getDrawable(R.drawable.techno_wifi_icon, null)
                } else ContextCompat.getDrawable(context, R.drawable.techno_wifi_icon)
            }
        }
    }

}
