/*
 * Feedback question requests. commitQuestion and listQuestions run on the ThreadPoolManager pool
 * and post their callbacks to the caller-supplied callbackHandler. getUnreadCount instead posts
 * through the inherited uiHandler via notifySuccess and notifyFailure. listPersonalQuestions,
 * listCommonQuestions and uploadQuestionFiles run on the calling thread. They replace the result's
 * data with Gson-parsed lists and fill title or subtitle fields from each entry. The constructor
 * used decides whether the callbackHandler-based methods can run.
 */
package com.PelbeVan.print.service2;

import android.content.Context;
import android.os.Handler;

import com.PelbeVan.print.bean.Problem;
import com.PelbeVan.print.bean.QuestionMessage;
import com.PelbeVan.print.bean.User;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.ThreadPoolManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题反馈服务。
 */

public class QuestionService extends BaseService {
    /** 后台工作线程处理完成后返回回调消息的处理器。 */
    private Handler callbackHandler;

    /**
     * 创建问题反馈服务实例。
     *
     * @param context Android上下文。
     */
    public QuestionService(Context context) {
        // callbackHandler stays null with this constructor. commitQuestion and listQuestions would
        // then throw NullPointerException on the pool thread, so only the two-argument constructor
        // supports them.
        super(context);

    }

    /**
     * 创建问题反馈服务实例。
     *
     * @param context Android上下文。
     * @param callbackHandler 后台工作线程处理完成后返回回调消息的处理器。
     */
    public QuestionService(Context context, Handler callbackHandler) {
        super(context);
        this.callbackHandler = callbackHandler;
    }

    /**
     * 以异步方式提交反馈问题。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是通过 callbackHandler 异步调用的。
     *
     * @param question 提交的问题。
     * @param callback 回调。
     */
    public void commitQuestion(final QuestionMessage question,
                               final Callback<ResultDesc> callback) {
        final String commitQuestionPath = "question/commitQuestionContent";

        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Success and failure are both posted to callbackHandler, so the callback runs
                    // on that handler's thread rather than the one that built the service.
                    final ResultDesc result = request(commitQuestionPath, question);
                    if (result.isSuccess()) {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } else {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(result);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure to submit the task lands here, and onFailure then runs directly on
            // the caller's thread.
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 获取当前用户的反馈问题列表。
     *
     * @param problem 查询条件。
     * @return 如果成功获取问题列表，则返回带有问题列表信息的结果说明，否则返回一个失败的结果说明。
     *       - {@link ResultDesc#getData()} 将会返回问题列表，
     *              其类型为 {@link List} <{@link Problem}>。
     */
    public ResultDesc listPersonalQuestions(Problem problem) {
        final String personQuestionsPath = "question/personQuestions";

        ResultDesc result = request(personQuestionsPath, problem);
        if (result.isSuccess()) {
            String jsonString = result.getData().toString();
            // The data's text form must be a JSON array of Problem objects.
            List<Problem> problems = gson.fromJson(jsonString,
                    new TypeToken<List<Problem>>(){}.getType());

            // An empty list turns the request into a failure. desc is left untouched and data
            // still holds the raw server value, not a List.
            if (problems.size() > 0) {
                for (int i = 0; i < problems.size(); i++) {
                    Problem tempProblem = problems.get(i);
                    // Each entry gets the same fixed title and its date as subtitle. The objects
                    // are changed in place before the list is set as data.
                    tempProblem.setTitle("我的提问");
                    tempProblem.setSubtitle(tempProblem.getDate());
                }
                result.setData(problems);
            } else {
                result.setSuccess(false);
            }
        }

        return result;
    }

    /**
     * 获取常见问题列表。
     *
     * @param problem 查询条件。
     * @return 如果成功获取问题列表，则返回带有问题列表信息的结果说明，否则返回一个失败的结果说明。
     *       - {@link ResultDesc#getData()} 将会返回问题列表，
     *              其类型为 {@link List} <{@link Problem}>。
     */
    public ResultDesc listCommonQuestions(Problem problem) {
        final String commonQuestionsPath = "question/commonQuestions";
        ResultDesc result = request(commonQuestionsPath, problem);
        if (result.isSuccess()) {
            String jsonString = result.getData().toString();
            List<Problem> problems = gson.fromJson(jsonString,
                    new TypeToken<List<Problem>>(){}.getType());
            // Data is replaced before the size check, so even the empty case leaves an empty List
            // in data, next to the no-data desc.
            result.setData(problems);

            if (problems.size() > 0) {
                for (int i = 0; i < problems.size(); i++) {
                    Problem tempProblem = problems.get(i);
                    // Subtitle is copied from content here, not from the date as in
                    // listPersonalQuestions.
                    tempProblem.setSubtitle(tempProblem.getContent());
                }
                result.setData(problems);
            } else {
                result.setSuccess(false);
                result.setDesc("没有数据。");
            }
        }
        return result;
    }

    /**
     * 以异步方式获取反馈问题列表。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是通过 callbackHandler 异步调用的。
     *
     * @param questionMessage 查询问题。
     * @param callback 回调。
     */
    public void listQuestions(final QuestionMessage questionMessage,
                              final Callback<QuestionMessage> callback) {
        final String questionListPath = "question/questionList";

        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ResultDesc result = request(questionListPath, questionMessage);
                    if (result.isSuccess()) {
                        String jsonString = result.getData().toString();
                        final QuestionMessage resultQuestionMessage
                                = gson.fromJson(jsonString, QuestionMessage.class);
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(resultQuestionMessage);
                            }
                        });
                    } else {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(result);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }

    /**
     * 上传反馈问题的文件。文件将会以 "files" 的名称发送到服务器。
     * 注意，该方法在调用时不能是UI线程。
     *
     * @param filePaths 要上传的文件路径。
     * @param questionMessage 要关联的在线问题信息。
     * @return 如果成功执行了上传操作，则返回带上传结果的结果说明，否则返回一个失败的结果说明。
     *       - {@link ResultDesc#isSuccess()} 上传是否成功。
     *       - {@link ResultDesc#getData()} 将会返回服务器返回的字符串列表，
     *              其类型为 {@link List} <{@link String}>。
     */
    public ResultDesc uploadQuestionFiles(String filePaths, QuestionMessage questionMessage) {
        final String fileUploadListPath = "common/fileUploadList";
        Map<String, Object> uploadFiles = new HashMap<>();
        // The single path becomes one File under the "files" key, and no progress listener is
        // passed to upload.
        uploadFiles.put("files", new File(filePaths));
        ResultDesc result = upload(fileUploadListPath, questionMessage, uploadFiles, null);
        if (result.isSuccess()) {
            String jsonString = result.getData().toString();
            // Data is replaced by the server's JSON array of strings; on failure the result is
            // returned untouched.
            List<String> data = gson.fromJson(jsonString, new TypeToken<List<String>>(){}.getType());
            result.setData(data);
        }
        return result;
    }

    /**
     * 以异步方式统计未读问题数量。
     * 请注意，回调 callback {@link Callback#onSuccess(Object)}
     * 或 {@link Callback#onFailure(ResultDesc)} 是在主线程中被异步调用的。
     *
     * @param user 要统计的用户信息。
     * @param callback 回调。
     */
    public void getUnreadCount(final User user,
                               final Callback<Integer> callback) {
        final String statUnreadPath = "question/statisUserUnread";

        try {
            ThreadPoolManager.getDefaultInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResultDesc result = request(statUnreadPath, user);
                    if (result.isSuccess()) {
                        // Starts at 0, so a missing or unparsable count still reports success with
                        // zero.
                        int count = 0;
                        try {
                            // Quote characters are stripped first, so a data text of "7" including
                            // its quotes parses as 7. A null data throws here and is also
                            // swallowed, leaving 0.
                            String countString = result.getData().toString().replaceAll("\"", "");
                            count = Integer.parseInt(countString);
                        } catch (Exception e) {
                        }
                        // Unlike commitQuestion, this posts through notifySuccess, so it works
                        // with either constructor and calls back on the uiHandler thread.
                        notifySuccess(callback, count);
                    } else {
                        notifyFailure(callback, result);
                    }
                }
            });
        } catch (Exception e) {
            callback.onFailure(buildFailureResult(e));
        }
    }
}
